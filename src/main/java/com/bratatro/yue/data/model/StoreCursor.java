/*
 * Writes Store objects into an ObjectBox database. The nested factory wraps each native cursor
 * handle in a StoreCursor, and getId reads the key through the getter shared with Store_. put
 * splits one Store across three collect calls, grouped by value type. The property ids it sends
 * are copied from Store_ when the class loads, so the two files must agree on every column.
 */
package com.bratatro.yue.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class StoreCursor extends Cursor<Store> {
    @Internal
    static final class Factory implements CursorFactory<Store> {
        @Override
        public Cursor<Store> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StoreCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Uses the same getter instance as Store_.getIdGetter, so both paths read the key the same
     * way.
     */
    private static final Store_.StoreIdGetter ID_GETTER = Store_.__ID_GETTER;


    /**
     * These are property ids, not ordinals, read once from Store_. put passes them to tell the
     * native side which column each value fills.
     */
    private final static int __ID_storeName = Store_.storeName.id;
    private final static int __ID_storeAddress = Store_.storeAddress.id;
    private final static int __ID_storeAvatar = Store_.storeAvatar.id;
    private final static int __ID_storePhone = Store_.storePhone.id;
    private final static int __ID_businessHours = Store_.businessHours.id;
    private final static int __ID_storeType = Store_.storeType.id;
    private final static int __ID_distance = Store_.distance.id;
    private final static int __ID_lowestDiscount = Store_.lowestDiscount.id;
    private final static int __ID_serviceCharge = Store_.serviceCharge.id;
    private final static int __ID_longitude = Store_.longitude.id;
    private final static int __ID_latitude = Store_.latitude.id;
    private final static int __ID_averageConsumption = Store_.averageConsumption.id;

    public StoreCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Store_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Store entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * The three collect calls must run in this order. The first carries PUT_FLAG_FIRST with key 0,
     * and the last carries PUT_FLAG_COMPLETE with the real key and returns the id the store used.
     * A null value is sent with property id 0, so its slot writes nothing; for example, a null
     * storePhone leaves __id4 at 0.
     */
    @Override
    public final long put(Store entity) {
        String storeName = entity.getStoreName();
        int __id1 = storeName != null ? __ID_storeName : 0;
        String storeAddress = entity.getStoreAddress();
        int __id2 = storeAddress != null ? __ID_storeAddress : 0;
        String storeAvatar = entity.getStoreAvatar();
        int __id3 = storeAvatar != null ? __ID_storeAvatar : 0;
        String storePhone = entity.getStorePhone();
        int __id4 = storePhone != null ? __ID_storePhone : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, storeName, __id2, storeAddress, __id3, storeAvatar, __id4, storePhone);

        String businessHours = entity.getBusinessHours();
        int __id5 = businessHours != null ? __ID_businessHours : 0;
        String storeType = entity.getStoreType();
        int __id6 = storeType != null ? __ID_storeType : 0;
        // distance is the only boxed number, so a null distance sends id 0 and a dummy 0 instead
        // of unboxing null. The primitive floats and doubles are always sent with their ids.
        Float distance = entity.getDistance();
        int __id7 = distance != null ? __ID_distance : 0;
        // Unused string, byte-array, long and int slots are padded with id 0. Only businessHours,
        // storeType, distance and longitude are written by this call.
        collect313311(cursor, 0, 0, __id5, businessHours, __id6, storeType, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __id7, __id7 != 0 ? distance.floatValue() : 0, __ID_longitude, entity.getLongitude());
        long __id = collect002033(cursor, entity.getStoreId(), PUT_FLAG_COMPLETE,
                0, 0, 0, 0,
                __ID_lowestDiscount, entity.getLowestDiscount(),
                __ID_serviceCharge, entity.getServiceCharge(),
                __ID_averageConsumption, entity.getAverageConsumption(),
                __ID_latitude, entity.getLatitude(),
                0, 0, 0, 0);
        // Writes the key back, so a Store saved with id 0 learns the id the store assigned and
        // later puts update that row.
        entity.setStoreId(__id);
        return __id;
    }
}
