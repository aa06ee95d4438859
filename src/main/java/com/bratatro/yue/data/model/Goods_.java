/*
 * Describes the Goods entity to ObjectBox with thirteen Property descriptors, a cursor factory and
 * an id getter. GoodsCursor.put reads the descriptor ids to tag each value it writes, and
 * MyObjectBox registers __INSTANCE with the store builder. Entity id 6 and every property id
 * repeat the Goods entry in MyObjectBox.getModel, so a property change has to be made in both
 * places.
 */
package com.bratatro.yue.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "Goods". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Goods_ implements EntityInfo<Goods> {

    public static final Class<Goods> __ENTITY_CLASS = Goods.class;

    public static final String __DB_NAME = "Goods";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "Goods";

    public static final CursorFactory<Goods> __CURSOR_FACTORY = new GoodsCursor.Factory();

    @Internal
    final static GoodsIdGetter __ID_GETTER = new GoodsIdGetter();

    /**
     * Created before the Property fields because their initializers take it; static fields
     * initialize in textual order.
     */
    public final static Goods_ __INSTANCE = new Goods_();

    public final static Property<Goods> goodsId = new Property<>(__INSTANCE, 0, 1, long.class, "goodsId", true, "goodsId");

    public final static Property<Goods> goodsName = new Property<>(__INSTANCE, 1, 2, String.class, "goodsName");

    public final static Property<Goods> goodsImage = new Property<>(__INSTANCE, 2, 3, String.class, "goodsImage");

    public final static Property<Goods> originalPrice = new Property<>(__INSTANCE, 3, 4, double.class, "originalPrice");

    public final static Property<Goods> currentPrice = new Property<>(__INSTANCE, 4, 5, double.class, "currentPrice");

    public final static Property<Goods> monthlySale = new Property<>(__INSTANCE, 5, 6, int.class, "monthlySale");

    /**
     * Position 6 but model id 11. GoodsCursor.put tags values by the id, the third argument, not
     * by the position.
     */
    public final static Property<Goods> todaySold = new Property<>(__INSTANCE, 6, 11, int.class, "todaySold");

    public final static Property<Goods> storeId = new Property<>(__INSTANCE, 7, 7, long.class, "storeId");

    public final static Property<Goods> isMust = new Property<>(__INSTANCE, 8, 9, boolean.class, "isMust");

    public final static Property<Goods> isPreferential = new Property<>(__INSTANCE, 9, 10, boolean.class, "isPreferential");

    public final static Property<Goods> isRecommend = new Property<>(__INSTANCE, 10, 12, boolean.class, "isRecommend");

    /**
     * Id 14 is the highest property id of Goods and matches lastPropertyId(14, ...) for Goods in
     * MyObjectBox; no property uses id 13.
     */
    public final static Property<Goods> totalPrice = new Property<>(__INSTANCE, 11, 14, double.class, "totalPrice");

    /**
     * Last by position (12) yet model id 8, so ordering by position and ordering by id give
     * different sequences.
     */
    public final static Property<Goods> buyCount = new Property<>(__INSTANCE, 12, 8, int.class, "buyCount");

    @SuppressWarnings("unchecked")
    public final static Property<Goods>[] __ALL_PROPERTIES = new Property[]{
            goodsId,
            goodsName,
            goodsImage,
            originalPrice,
            currentPrice,
            monthlySale,
            todaySold,
            storeId,
            isMust,
            isPreferential,
            isRecommend,
            totalPrice,
            buyCount
    };

    public final static Property<Goods> __ID_PROPERTY = goodsId;

    @Override
    public Property<Goods>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Goods> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<Goods> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Goods> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Goods> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Goods";
    }

    @Override
    public int getEntityId() {
        return 6;
    }

    @Internal
    static final class GoodsIdGetter implements io.objectbox.internal.IdGetter<Goods> {
        @Override
        public long getId(Goods object) {
            return object.getGoodsId();
        }
    }
}
