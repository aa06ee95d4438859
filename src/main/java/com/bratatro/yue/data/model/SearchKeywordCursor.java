package com.bratatro.yue.data.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link SearchKeyword}. Implements methods to persist and delete Java objects using ObjectBox.
 *
 * @see com.bratatro.yue.data.model.SearchKeyword_
 */
public final class SearchKeywordCursor extends Cursor<SearchKeyword> {
    /**
     * Internal class for {@link io.objectbox.EntityInfo}. For internal use only.
     */
    @Internal
    static final class Factory implements CursorFactory<SearchKeyword> {
        @Override
        public Cursor<SearchKeyword> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // One cursor per transaction, built on the given native handle.
            return new SearchKeywordCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Reads id, where 0 means the keyword is inserted as new.
     */
    private static final SearchKeyword_.SearchKeywordIdGetter ID_GETTER = SearchKeyword_.__ID_GETTER;

    private final static int __ID_keyword = SearchKeyword_.keyword.id;


    public SearchKeywordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchKeyword_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchKeyword entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its ObjectBox database. Inserts it as a new object if the object has an unassigned ID property (zero). Updates it otherwise.
     *
     * @param entity The object to put.
     * @return The ID of the object within its database.
     */
    @Override
    public final long put(SearchKeyword entity) {
        String keyword = entity.getKeyword();
        // A null keyword gets id 0, so nothing is written for it.
        int __id1 = keyword != null ? __ID_keyword : 0;
        // A single collect call suffices: flag 3 both opens and completes the put, with the real
        // id as key. Every slot but keyword passes id 0, down to the trailing 0d double.
        long __insertedId = collect313311(cursor, entity.getId(), 3,
                __id1, keyword,
                0, null,
                0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0,0d);
        // Written back so putting the same object again updates rather than duplicates it.
        entity.setId(__insertedId);
        return __insertedId;
    }
}
