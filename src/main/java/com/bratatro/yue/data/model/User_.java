/*
 * Describes the User entity to ObjectBox: its entity id and names, one Property per column, the
 * key property, the key getter and the cursor factory. UserCursor reads the property ids and the
 * getter from here. Each interface method returns the matching static value, so both must stay in
 * step when a column or id changes.
 */
package com.bratatro.yue.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class User_ implements EntityInfo<User> {

    public static final String __DB_NAME = "User";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "User";

    public static final Class<User> __ENTITY_CLASS = User.class;

    /**
     * This field must come before the Property fields, because static fields initialize in text
     * order and each Property needs this instance.
     */
    public static final User_ __INSTANCE = new User_();

    /**
     * The arguments are ordinal, property id, type and name, and true marks userId as the key. Ids
     * differ from ordinals: token has ordinal 5 but id 4, and UserCursor sends the id.
     */
    public static final io.objectbox.Property<User> userId = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "userId", true, "userId");

    public static final io.objectbox.Property<User> pushToken = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "pushToken");

    public static final io.objectbox.Property<User> nickName = new io.objectbox.Property<>(__INSTANCE, 2, 6, String.class, "nickName");

    public static final io.objectbox.Property<User> avatar = new io.objectbox.Property<>(__INSTANCE, 3, 7, String.class, "avatar");

    /**
     * Boolean.class keeps passwordIsSet nullable, and UserCursor handles a null by sending id 0.
     */
    public static final io.objectbox.Property<User> passwordIsSet = new io.objectbox.Property<>(__INSTANCE, 4, 8, Boolean.class, "passwordIsSet");

    public static final io.objectbox.Property<User> token = new io.objectbox.Property<>(__INSTANCE, 5, 4, String.class, "token");

    public static final io.objectbox.Property<User> phone = new io.objectbox.Property<>(__INSTANCE, 6, 5, String.class, "phone");

    /**
     * The array is kept in ordinal order, from 0 to 6.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<User>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        userId,
        pushToken,
        nickName,
        avatar,
        passwordIsSet,
        token,
        phone
    };

    public static final io.objectbox.Property<User> __ID_PROPERTY = userId;

    /**
     * Shared with UserCursor.getId through __ID_GETTER, so both read the key from getUserId.
     */
    @Internal
    static final class UserIdGetter implements IdGetter<User> {
        @Override
        public long getId(User object) {
            return object.getUserId();
        }
    }

    @Internal
    static final UserIdGetter __ID_GETTER = new UserIdGetter();

    /**
     * Returned by getCursorFactory, which lets the library obtain a UserCursor for each native
     * cursor.
     */
    public static final CursorFactory<User> __CURSOR_FACTORY = new UserCursor.Factory();

    @Override
    public Class<User> getEntityClass() {
        return User.class;
    }

    /**
     * This literal must equal __ENTITY_ID, but nothing links the two.
     */
    @Override
    public int getEntityId() {
        return 5;
    }

    @Override
    public String getEntityName() {
        return "User";
    }

    @Override
    public String getDbName() {
        return "User";
    }

    @Override
    public io.objectbox.Property<User>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<User> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<User> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<User> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
