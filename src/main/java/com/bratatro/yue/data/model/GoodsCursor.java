package com.bratatro.yue.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link Goods}. Implements methods to persist and delete Java objects using ObjectBox.
 *
 * @see com.bratatro.yue.data.model.Goods_
 */
public final class GoodsCursor extends Cursor<Goods> {
    /**
     * Internal class for {@link io.objectbox.EntityInfo}. For internal use only.
     */
    @Internal
    static final class Factory implements CursorFactory<Goods> {
        @Override
        public Cursor<Goods> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // One cursor per call, bound to the given transaction and native handle.
            return new GoodsCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Reads goodsId, whose zero or non-zero value decides insert versus update.
     */
    private static final Goods_.GoodsIdGetter ID_GETTER = Goods_.__ID_GETTER;

    /**
     * Must equal the ids declared in Goods_ and the model. Here ids and ordinals differ, e.g.
     * buyCount is id 8 at ordinal 12.
     */
    private final static int __ID_goodsName = Goods_.goodsName.id;
    private final static int __ID_goodsImage = Goods_.goodsImage.id;
    private final static int __ID_originalPrice = Goods_.originalPrice.id;
    private final static int __ID_currentPrice = Goods_.currentPrice.id;
    private final static int __ID_monthlySale = Goods_.monthlySale.id;
    private final static int __ID_todaySold = Goods_.todaySold.id;
    private final static int __ID_storeId = Goods_.storeId.id;
    private final static int __ID_isMust = Goods_.isMust.id;
    private final static int __ID_isPreferential = Goods_.isPreferential.id;
    private final static int __ID_isRecommend = Goods_.isRecommend.id;
    private static final int __ID_totalPrice = Goods_.totalPrice.id;
    private static final int __ID_buyCount = Goods_.buyCount.id;

    public GoodsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Goods_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Goods entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its ObjectBox database. Inserts it as a new object if the object has an unassigned ID property (zero). Updates it otherwise.
     *
     * @param entity The object to put.
     * @return The ID of the object within its database.
     */
    @Override
    public final long put(Goods entity) {
        String goodsName = entity.getGoodsName();
        // A null name or image maps to id 0, so that slot is skipped.
        int __id1 = goodsName != null ? __ID_goodsName : 0;
        String goodsImage = entity.getGoodsImage();
        int __id2 = goodsImage != null ? __ID_goodsImage : 0;
        // First collect call, flag 1, key 0. The ints monthlySale and todaySold share long slots
        // with storeId. buyCount, isMust and isPreferential fill the int slots, booleans as 1 or
        // 0, and originalPrice the double slot.
        collect313311(cursor, 0, 1,
                __id1, goodsName, __id2, goodsImage,
                0, null, 0, null,
                __ID_storeId, entity.getStoreId(), __ID_monthlySale, entity.getMonthlySale(), __ID_todaySold, entity.getTodaySold(), __ID_buyCount, entity.getBuyCount(),
                __ID_isMust, entity.isMust() ? 1 : 0, __ID_isPreferential, entity.isPreferential() ? 1 : 0, 0, 0,
                __ID_originalPrice, entity.getOriginalPrice());
        // Closing call with flag 2 and goodsId. It writes isRecommend as 1 or 0 in a long slot and
        // currentPrice and totalPrice in double slots. It returns the stored id, new when goodsId
        // is 0.
        long __insertedId = collect002033(cursor, entity.getGoodsId(), 2,
                __ID_isRecommend, entity.isRecommend() ? 1 : 0,
                0, 0,
                0, 0, 0, 0,
                0, 0,__ID_currentPrice, entity.getCurrentPrice(),__ID_totalPrice,entity.getTotalPrice(),
                0,0);
        // Stored back so a later put of this object updates the same row.
        entity.setGoodsId(__insertedId);
        return __insertedId;
    }
}
