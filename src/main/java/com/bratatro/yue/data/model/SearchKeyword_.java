/*
 * Describes the SearchKeyword entity to ObjectBox: an id and a keyword string, plus the cursor
 * factory and id getter that the store and SearchKeywordCursor use. getEntityId and getEntityName
 * return the constants rather than literals, so each value is held in one place.
 */
package com.bratatro.yue.data.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;

/**
 * Properties for entity "SearchKeyword". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SearchKeyword_ implements EntityInfo<SearchKeyword> {

    public static final Class<SearchKeyword> __ENTITY_CLASS = SearchKeyword.class;

    public static final String __DB_NAME = "SearchKeyword";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "SearchKeyword";

    public static final io.objectbox.internal.CursorFactory<SearchKeyword> __CURSOR_FACTORY = new SearchKeywordCursor.Factory();

    @Internal
    final static SearchKeywordIdGetter __ID_GETTER = new SearchKeywordIdGetter();

    /**
     * Declared before id and keyword because their initializers take it; static fields initialize
     * top to bottom, and a later position would hand them null.
     */
    public final static SearchKeyword_ __INSTANCE = new SearchKeyword_();

    /**
     * The true flag and database name mark this as the id property, also exposed as __ID_PROPERTY.
     * SearchKeywordCursor.put sends getId() as the object id and writes the returned id back into
     * it.
     */
    public final static Property<SearchKeyword> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<SearchKeyword> keyword = new Property<>(__INSTANCE, 1, 2, String.class, "keyword");

    @SuppressWarnings("unchecked")
    public final static Property<SearchKeyword>[] __ALL_PROPERTIES = new Property[]{
            id,
            keyword
    };

    public final static Property<SearchKeyword> __ID_PROPERTY = id;

    @Override
    public Property<SearchKeyword>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SearchKeyword> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<SearchKeyword> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<SearchKeyword> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<SearchKeyword> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        // Returns 1, the id SearchKeyword also has in MyObjectBox.getModel.
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    static final class SearchKeywordIdGetter implements io.objectbox.internal.IdGetter<SearchKeyword> {
        @Override
        public long getId(SearchKeyword object) {
            return object.getId();
        }
    }

}
