/*
 * Describes the Store entity to ObjectBox: its entity id and names, one Property per column, the
 * key property, the key getter and the cursor factory. StoreCursor reads the property ids and the
 * getter from here. Each interface method returns a matching static value, so pairs such as
 * __ENTITY_ID and getEntityId must change together.
 */
package com.bratatro.yue.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Store_ implements EntityInfo<Store> {

    public static final String __DB_NAME = "Store";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "Store";

    public static final Class<Store> __ENTITY_CLASS = Store.class;

    /**
     * This field must be declared before the Property fields. Java runs static initializers in
     * text order, and each Property receives this instance, so moving it below them would hand
     * them null.
     */
    public static final Store_ __INSTANCE = new Store_();

    /**
     * The arguments are ordinal, property id, type and name, and the trailing true marks storeId
     * as the key. Ordinals run 0 to 12 in array order but ids do not: storeType has ordinal 6 but
     * id 9, and StoreCursor sends the id.
     */
    public static final io.objectbox.Property<Store> storeId = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "storeId", true, "storeId");

    public static final io.objectbox.Property<Store> storeName = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "storeName");

    public static final io.objectbox.Property<Store> storeAddress = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "storeAddress");

    public static final io.objectbox.Property<Store> storeAvatar = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "storeAvatar");

    public static final io.objectbox.Property<Store> storePhone = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "storePhone");

    public static final io.objectbox.Property<Store> businessHours = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "businessHours");

    public static final io.objectbox.Property<Store> storeType = new io.objectbox.Property<>(__INSTANCE, 6, 9, String.class, "storeType");

    /**
     * Float.class rather than float.class makes distance nullable, which is why StoreCursor checks
     * it for null while the other floats are sent unchanged.
     */
    public static final io.objectbox.Property<Store> distance = new io.objectbox.Property<>(__INSTANCE, 7, 11, Float.class, "distance");

    public static final io.objectbox.Property<Store> lowestDiscount = new io.objectbox.Property<>(__INSTANCE, 8, 12, float.class, "lowestDiscount");

    public static final io.objectbox.Property<Store> serviceCharge = new io.objectbox.Property<>(__INSTANCE, 9, 13, float.class, "serviceCharge");

    public static final io.objectbox.Property<Store> longitude = new io.objectbox.Property<>(__INSTANCE, 10, 7, double.class, "longitude");

    public static final io.objectbox.Property<Store> latitude = new io.objectbox.Property<>(__INSTANCE, 11, 8, double.class, "latitude");

    public static final io.objectbox.Property<Store> averageConsumption = new io.objectbox.Property<>(__INSTANCE, 12, 10, float.class, "averageConsumption");

    /**
     * The array is kept in ordinal order, so index i holds the property whose ordinal is i.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Store>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        storeId,
        storeName,
        storeAddress,
        storeAvatar,
        storePhone,
        businessHours,
        storeType,
        distance,
        lowestDiscount,
        serviceCharge,
        longitude,
        latitude,
        averageConsumption
    };

    public static final io.objectbox.Property<Store> __ID_PROPERTY = storeId;

    /**
     * Reads the key through getStoreId, and StoreCursor.getId delegates here through the shared
     * __ID_GETTER.
     */
    @Internal
    static final class StoreIdGetter implements IdGetter<Store> {
        @Override
        public long getId(Store object) {
            return object.getStoreId();
        }
    }

    @Internal
    static final StoreIdGetter __ID_GETTER = new StoreIdGetter();

    /**
     * Returned by getCursorFactory, which lets the library obtain a StoreCursor for each native
     * cursor.
     */
    public static final CursorFactory<Store> __CURSOR_FACTORY = new StoreCursor.Factory();

    @Override
    public Class<Store> getEntityClass() {
        return Store.class;
    }

    /**
     * This literal is not linked to __ENTITY_ID, so both must be edited together.
     */
    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public String getEntityName() {
        return "Store";
    }

    @Override
    public String getDbName() {
        return "Store";
    }

    @Override
    public io.objectbox.Property<Store>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<Store> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Store> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Store> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
