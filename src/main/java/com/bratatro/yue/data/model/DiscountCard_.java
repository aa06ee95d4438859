/*
 * Describes the DiscountCard entity to ObjectBox: its class, database name, model entity id,
 * cursor factory, id getter and nine Property descriptors. DiscountCardCursor reads each
 * descriptor's id to tag values when it puts an object. MyObjectBox registers __INSTANCE with the
 * store builder. The numeric ids here mirror the DiscountCard entry in MyObjectBox.getModel:
 * entity 3, properties 1 to 10.
 */
package com.bratatro.yue.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "DiscountCard". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DiscountCard_ implements EntityInfo<DiscountCard> {

    public static final Class<DiscountCard> __ENTITY_CLASS = DiscountCard.class;

    public static final String __DB_NAME = "DiscountCard";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "DiscountCard";

    /**
     * Every cursor this factory creates is a DiscountCardCursor, whose constructor passes
     * __INSTANCE back as its entity info.
     */
    public static final CursorFactory<DiscountCard> __CURSOR_FACTORY = new DiscountCardCursor.Factory();

    @Internal
    final static DiscountCardIdGetter __ID_GETTER = new DiscountCardIdGetter();

    /**
     * Static fields initialize top to bottom, so this singleton has to stay above the Property
     * fields that take it; moved below them, they would receive null.
     */
    public final static DiscountCard_ __INSTANCE = new DiscountCard_();

    /**
     * Arguments are the entity, the position in __ALL_PROPERTIES, the model property id, the Java
     * type and the name. The extra true and database name appear only here, marking the id
     * property.
     */
    public final static Property<DiscountCard> storeDiscountId = new Property<>(__INSTANCE, 0, 1, long.class, "storeDiscountId", true, "storeDiscountId");

    public final static Property<DiscountCard> storeId = new Property<>(__INSTANCE, 1, 2, long.class, "storeId");

    public final static Property<DiscountCard> useTime = new Property<>(__INSTANCE, 2, 3, long.class, "useTime");

    public final static Property<DiscountCard> discount = new Property<>(__INSTANCE, 3, 4, double.class, "discount");

    public final static Property<DiscountCard> tableName = new Property<>(__INSTANCE, 4, 5, String.class, "tableName");

    public final static Property<DiscountCard> tableDesc = new Property<>(__INSTANCE, 5, 6, String.class, "tableDesc");

    /**
     * Model ids need not be contiguous: this one is 8 while its position is 6, and no property
     * uses id 7.
     */
    public final static Property<DiscountCard> orderId = new Property<>(__INSTANCE, 6, 8, long.class, "orderId");

    public final static Property<DiscountCard> status = new Property<>(__INSTANCE, 7, 9, int.class, "status");

    public final static Property<DiscountCard> orderTime = new Property<>(__INSTANCE, 8, 10, long.class, "orderTime");

    @SuppressWarnings("unchecked")
    public final static Property<DiscountCard>[] __ALL_PROPERTIES = new Property[]{
            storeDiscountId,
            storeId,
            useTime,
            discount,
            tableName,
            tableDesc,
            orderId,
            status,
            orderTime
    };

    public final static Property<DiscountCard> __ID_PROPERTY = storeDiscountId;

    @Override
    public Property<DiscountCard>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DiscountCard> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<DiscountCard> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DiscountCard> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DiscountCard> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "DiscountCard";
    }

    @Override
    public int getEntityId() {
        // Returns 3, the same value as __ENTITY_ID and the id given to DiscountCard in
        // MyObjectBox.getModel, so all three change together.
        return 3;
    }

    @Internal
    static final class DiscountCardIdGetter implements io.objectbox.internal.IdGetter<DiscountCard> {
        @Override
        public long getId(DiscountCard object) {
            return object.getStoreDiscountId();
        }
    }
}
