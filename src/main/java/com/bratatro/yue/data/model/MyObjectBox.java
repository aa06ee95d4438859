/*
 * Builds the ObjectBox schema for five entities (DiscountCard, Goods, SearchKeyword, Store and
 * User) and a BoxStoreBuilder over it. builder() first serializes the model from getModel into
 * bytes, then registers each entity's EntityInfo singleton so the store can map classes and
 * cursors to model entries. The entity and property ids declared here are the ones the EntityInfo
 * classes repeat, so changing an entity means changing both.
 */
package com.bratatro.yue.data.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model bytes exist before any entity is registered; the builder is returned without
        // building a store, so callers build the store from it.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DiscountCard_.__INSTANCE);
        builder.entity(Goods_.__INSTANCE);
        builder.entity(SearchKeyword_.__INSTANCE);
        builder.entity(Store_.__INSTANCE);
        builder.entity(User_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Pairs the highest entity id among the five (7, Store) with the same long value Store
        // passes to its own id call below.
        modelBuilder.lastEntityId(7, 1910540469079985321L);
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(1, 5104185468437805423L);


        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DiscountCard");
        // lastPropertyId repeats the id and long value of orderTime (10), the highest DiscountCard
        // property id; Goods, SearchKeyword and User do the same with their highest property.
        entityBuilder.id(3, 6714578496541775573L).lastPropertyId(10, 5374982701215339723L);
        entityBuilder.flags(1);
        // The second argument is a type code: compared with the Java types in DiscountCard_ and
        // Goods_, 6 is long, 9 String, 8 double, 5 int and 1 boolean. Id properties carry flags
        // 129, the other primitive fields carry 4, and strings carry none.
        entityBuilder.property("storeDiscountId", 6).id(1, 3707179036000180681L).flags(129);
        entityBuilder.property("storeId", 6).id(2, 7049539664335761860L).flags(4);
        entityBuilder.property("useTime", 6).id(3, 599856925698183808L).flags(4);
        entityBuilder.property("discount", 8).id(4, 4153858841692291285L).flags(4);
        entityBuilder.property("tableName", 9).id(5, 8230041333224407280L);
        entityBuilder.property("tableDesc", 9).id(6, 2852918438522046117L);
        entityBuilder.property("orderId", 6).id(8, 3444677023842162748L).flags(4);
        entityBuilder.property("status", 5).id(9, 3665817468030184882L).flags(4);
        entityBuilder.property("orderTime", 6).id(10, 5374982701215339723L).flags(4);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("Goods");
        entityBuilder.id(6, 3488681673834687616L).lastPropertyId(14, 3011272919969415191L);
        entityBuilder.flags(1);
        // Properties follow the order of Goods_.__ALL_PROPERTIES rather than id order, which is
        // why the ids run 1 to 6, then 11, 7, 9, 10, 12, 14 and 8.
        entityBuilder.property("goodsId", 6).id(1, 5307928968726072646L).flags(129);
        entityBuilder.property("goodsName", 9).id(2, 1890407526280470678L);
        entityBuilder.property("goodsImage", 9).id(3, 6608760427741571363L);
        entityBuilder.property("originalPrice", 8).id(4, 3898516581206427461L).flags(4);
        entityBuilder.property("currentPrice", 8).id(5, 5400811278784474747L).flags(4);
        entityBuilder.property("monthlySale", 5).id(6, 1667201204493666072L).flags(4);
        entityBuilder.property("todaySold", 5).id(11, 3415299909468425117L).flags(4);
        entityBuilder.property("storeId", 6).id(7, 6920967858046357293L).flags(4);
        entityBuilder.property("isMust", 1).id(9, 9096644543724196727L).flags(4);
        entityBuilder.property("isPreferential", 1).id(10, 5662575964070703929L).flags(4);
        entityBuilder.property("isRecommend", 1).id(12, 7480928790978405698L).flags(4);
        entityBuilder.property("totalPrice", 8).id(14, 3011272919969415191L).flags(4);
        entityBuilder.property("buyCount", 5).id(8, 4879393652066246150L).flags(4);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("SearchKeyword");
        // Entity id 1 matches SearchKeyword_.__ENTITY_ID, and lastPropertyId repeats the pair used
        // by keyword.
        entityBuilder.id(1, 1907677322217185382L).lastPropertyId(2, 2965819142258342609L);
        entityBuilder.flags(1);
        // Unlike the other id properties, this one has flags 1 rather than 129.
        entityBuilder.property("id", 6).id(1, 1072207443136112367L).flags(1);
        entityBuilder.property("keyword", 9).id(2, 2965819142258342609L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("Store");
        entityBuilder.id(7, 1910540469079985321L).lastPropertyId(14, 5275066420517591934L);
        entityBuilder.flags(1);
        entityBuilder.property("storeId", 6).id(1, 7203451263724955184L).flags(129);
        entityBuilder.property("storeName", 9).id(2, 6216409261101249552L);
        entityBuilder.property("storeAddress", 9).id(3, 5746840591260548216L);
        entityBuilder.property("storeAvatar", 9).id(4, 9199479013031778147L);
        entityBuilder.property("storePhone", 9).id(5, 1678398536250205392L);
        entityBuilder.property("businessHours", 9).id(6, 3694207828858093327L);
        entityBuilder.property("storeType", 9).id(9, 6533874286420476339L);
        entityBuilder.property("distance", 7).id(11, 1131575673698233225L).flags(2);
        entityBuilder.property("lowestDiscount", 7).id(12, 281401213682101398L).flags(4);
        entityBuilder.property("serviceCharge", 7).id(13, 4023453399165695459L).flags(4);
        entityBuilder.property("longitude", 8).id(7, 3052427024647425909L).flags(4);
        entityBuilder.property("latitude", 8).id(8, 7629744712790936049L).flags(4);
        entityBuilder.property("averageConsumption", 7).id(10, 8545802948573344995L).flags(4);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("User");
        entityBuilder.id(5, 6323765579095254194L).lastPropertyId(8, 8568797929370264587L);
        entityBuilder.flags(1);
        entityBuilder.property("userId", 6).id(1, 523574804266372323L).flags(129);
        entityBuilder.property("pushToken", 9).id(2, 288710126394519355L);
        entityBuilder.property("nickName", 9).id(6, 2864800579747350951L);
        entityBuilder.property("avatar", 9).id(7, 397287926120672514L);
        entityBuilder.property("passwordIsSet", 1).id(8, 8568797929370264587L).flags(2);
        entityBuilder.property("token", 9).id(4, 6133522650265055920L);
        entityBuilder.property("phone", 9).id(5, 6601038055564551858L);
        entityBuilder.entityDone();

        // Serializes every entity added above into the byte array that builder() passes to the
        // BoxStoreBuilder constructor. Each entity block ends with entityDone before the next
        // modelBuilder.entity call.
        return modelBuilder.build();
    }
}
