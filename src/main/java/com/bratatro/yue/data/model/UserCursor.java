/*
 * Writes User objects into an ObjectBox database. The factory wraps each native cursor in a
 * UserCursor, and getId reads userId through the getter shared with User_. put splits one User
 * into two collect calls, strings first and the remaining values second, using property ids copied
 * from User_ when the class loads.
 */
package com.bratatro.yue.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UserCursor extends Cursor<User> {
    @Internal
    static final class Factory implements CursorFactory<User> {

        @Override
        public Cursor<User> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserCursor(tx, cursor, boxStore);
        }
    }


    private static final User_.UserIdGetter ID_GETTER = User_.__ID_GETTER;


    /**
     * These are property ids copied once from User_. put passes them so the native side knows
     * which column each value fills.
     */
    private final static int __ID_pushToken = User_.pushToken.id;
    private final static int __ID_nickName = User_.nickName.id;
    private final static int __ID_avatar = User_.avatar.id;
    private final static int __ID_passwordIsSet = User_.passwordIsSet.id;
    private final static int __ID_token = User_.token.id;
    private final static int __ID_phone = User_.phone.id;

    public UserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, User_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(User entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * The first call opens the put with key 0 and PUT_FLAG_FIRST. The second carries userId with
     * PUT_FLAG_COMPLETE and returns the saved id. A null string is sent with property id 0, so its
     * slot writes nothing.
     */
    @Override
    public final long put(User entity) {
        String pushToken = entity.getPushToken();
        int __id1 = pushToken != null ? __ID_pushToken : 0;
        String nickName = entity.getNickName();
        int __id2 = nickName != null ? __ID_nickName : 0;
        String avatar = entity.getAvatar();
        int __id3 = avatar != null ? __ID_avatar : 0;
        String token = entity.getToken();
        int __id4 = token != null ? __ID_token : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, pushToken, __id2, nickName, __id3, avatar, __id4, token);

        String phone = entity.getPhone();
        int __id5 = phone != null ? __ID_phone : 0;
        // The boxed flag is stored as an int, and the __id6 != 0 test runs first so a null is
        // never unboxed. Null sends id 0 and value 0, TRUE sends the id and 1, and FALSE sends the
        // id and 0.
        Boolean passwordIsSet = entity.getPasswordIsSet();
        int __id6 = passwordIsSet != null ? __ID_passwordIsSet : 0;
        long __id = collect313311(cursor, entity.getUserId(), PUT_FLAG_COMPLETE,
                __id5, phone,
                0, null,
                0, null,
                0, null,
                __id6, __id6 != 0 && passwordIsSet ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        // Writes the key back, so a User saved with id 0 keeps the id the store assigned and later
        // puts update the same row.
        entity.setUserId(__id);
        return __id;
    }
}
