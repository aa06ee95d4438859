package com.bratatro.yue.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link DiscountCard}. Implements methods to persist and delete Java objects using ObjectBox.
 *
 * @see com.bratatro.yue.data.model.DiscountCard_
 */
public final class DiscountCardCursor extends Cursor<DiscountCard> {
    /**
     * Internal class for {@link io.objectbox.EntityInfo}. For internal use only.
     */
    @Internal
    static final class Factory implements CursorFactory<DiscountCard> {
        /**
         * Called for each transaction that needs a DiscountCard cursor. The native cursor handle
         * and the store pass straight to the superclass.
         */
        @Override
        public Cursor<DiscountCard> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DiscountCardCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Shared getter that reads storeDiscountId. A zero there makes put insert; any other value
     * makes it update.
     */
    private static final DiscountCard_.DiscountCardIdGetter ID_GETTER = DiscountCard_.__ID_GETTER;

    /**
     * Property ids are cached once at class load. Each must equal the id given to the same
     * property in DiscountCard_ and in MyObjectBox.
     */
    private final static int __ID_storeId = DiscountCard_.storeId.id;
    private final static int __ID_useTime = DiscountCard_.useTime.id;
    private final static int __ID_discount = DiscountCard_.discount.id;
    private final static int __ID_tableName = DiscountCard_.tableName.id;
    private final static int __ID_tableDesc = DiscountCard_.tableDesc.id;
    private final static int __ID_orderId = DiscountCard_.orderId.id;
    private final static int __ID_status = DiscountCard_.status.id;
    private final static int __ID_orderTime = DiscountCard_.orderTime.id;

    public DiscountCardCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DiscountCard_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DiscountCard entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its ObjectBox database. Inserts it as a new object if the object has an unassigned ID property (zero). Updates it otherwise.
     *
     * @param entity The object to put.
     * @return The ID of the object within its database.
     */
    @Override
    public final long put(DiscountCard entity) {
        String tableName = entity.getTableName();
        // A null string gets property id 0. That leaves its slot unused, so the property is not
        // written.
        int __id12 = tableName != null ? __ID_tableName : 0;
        String tableDesc = entity.getTableDesc();
        int __id13 = tableDesc != null ? __ID_tableDesc : 0;
        // First of two collect calls. Key 0 and flag 1 only stage values. Slots go by kind, not
        // property order: three longs (storeId, useTime, orderId), int status, double discount.
        // Unused slots pass id 0.
        collect313311(cursor, 0, 1,
                __id12, tableName, __id13, tableDesc,
                0, null, 0, null,
                __ID_storeId, entity.getStoreId(), __ID_useTime, entity.getUseTime(), __ID_orderId, entity.getOrderId(), __ID_status, entity.getStatus(),
                0, 0, 0, 0, 0, 0,
                __ID_discount, entity.getDiscount());
        // The closing call carries the entity's id and flag 2, writes orderTime and returns the
        // stored id. A zero id gets a new one.
        long __insertedId = collect004000(cursor, entity.getStoreDiscountId(), 2,
                __ID_orderTime, entity.getOrderTime(),
                0, 0,
                0, 0,
                0, 0);
        // Writing the id back means the next put of this same object updates it instead of
        // inserting a copy.
        entity.setStoreDiscountId(__insertedId);
        return __insertedId;
    }
}
