package com.bratatro.yue.data.model;

import io.objectbox.b_2;
import io.objectbox.f;

/**
 * Builds the store configuration: the model bytes plus one EntityInfo per entity.
 */
public class MyObjectBox {

    public static b_2 builder() {
        // Each entity defined in getModel() has a matching registration below. Keep the two lists
        // in step.
        b_2 builder = new b_2(getModel());
        builder.a(DiscountCard_.__INSTANCE);
        builder.a(Goods_.__INSTANCE);
        builder.a(SearchKeyword_.__INSTANCE);
        builder.a(Store_.__INSTANCE);
        builder.a(User_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        f modelBuilder = new f();
        // Id 7 with this uid repeats Store's entry below, the highest of the entity ids 1, 3, 5, 6
        // and 7.
        modelBuilder.a(7, 1910540469079985321L);
        modelBuilder.b(0, 0);
        modelBuilder.c(1, 5104185468437805423L);


        f.a entityBuilder = modelBuilder.a("DiscountCard");
        // Entity id 3 and its uid, then the last property pair, which repeats orderTime's id 10
        // and uid.
        entityBuilder.a(3, 6714578496541775573L).b(10, 5374982701215339723L);
        entityBuilder.a(1);
        // Per property: name, then id and uid, and for some an extra value. Ids here must match
        // the Property ids in DiscountCard_.
        entityBuilder.a("storeDiscountId", 6).a(1, 3707179036000180681L).b(133);
        entityBuilder.a("storeId", 6).a(2, 7049539664335761860L).b(4);
        entityBuilder.a("useTime", 6).a(3, 599856925698183808L).b(4);
        entityBuilder.a("discount", 8).a(4, 4153858841692291285L).b(4);
        entityBuilder.a("tableName", 9).a(5, 8230041333224407280L);
        entityBuilder.a("tableDesc", 9).a(6, 2852918438522046117L);
        entityBuilder.a("orderId", 6).a(8, 3444677023842162748L).b(4);
        entityBuilder.a("status", 5).a(9, 3665817468030184882L).b(4);
        entityBuilder.a("orderTime", 6).a(10, 5374982701215339723L).b(4);
        // Closes this entity; each entity is closed before modelBuilder starts the next.
        entityBuilder.b();

        entityBuilder = modelBuilder.a("Goods");
        // Entity id 6 matches Goods_.__ENTITY_ID. The last property pair repeats totalPrice's id
        // 14 and uid.
        entityBuilder.a(6, 3488681673834687616L).b(14, 3011272919969415191L);
        entityBuilder.a(1);
        entityBuilder.a("goodsId", 6).a(1, 5307928968726072646L).b(133);
        entityBuilder.a("goodsName", 9).a(2, 1890407526280470678L);
        entityBuilder.a("goodsImage", 9).a(3, 6608760427741571363L);
        entityBuilder.a("originalPrice", 8).a(4, 3898516581206427461L).b(4);
        entityBuilder.a("currentPrice", 8).a(5, 5400811278784474747L).b(4);
        entityBuilder.a("monthlySale", 5).a(6, 1667201204493666072L).b(4);
        entityBuilder.a("todaySold", 5).a(11, 3415299909468425117L).b(4);
        entityBuilder.a("storeId", 6).a(7, 6920967858046357293L).b(4);
        entityBuilder.a("isMust", 1).a(9, 9096644543724196727L).b(4);
        entityBuilder.a("isPreferential", 1).a(10, 5662575964070703929L).b(4);
        entityBuilder.a("isRecommend", 1).a(12, 7480928790978405698L).b(4);
        entityBuilder.a("totalPrice", 8).a(14, 3011272919969415191L).b(4);
        entityBuilder.a("buyCount", 5).a(8, 4879393652066246150L).b(4);
        entityBuilder.b();

        entityBuilder = modelBuilder.a("SearchKeyword");
        // Last property pair repeats keyword's id 2 and uid.
        entityBuilder.a(1, 1907677322217185382L).b(2, 2965819142258342609L);
        entityBuilder.a(1);
        entityBuilder.a("id", 6).a(1, 1072207443136112367L).b(5);
        entityBuilder.a("keyword", 9).a(2, 2965819142258342609L);
        entityBuilder.b();

        entityBuilder = modelBuilder.a("Store");
        entityBuilder.a(7, 1910540469079985321L).b(14, 5275066420517591934L);
        entityBuilder.a(1);
        entityBuilder.a("storeId", 6).a(1, 7203451263724955184L).b(133);
        entityBuilder.a("storeName", 9).a(2, 6216409261101249552L);
        entityBuilder.a("storeAddress", 9).a(3, 5746840591260548216L);
        entityBuilder.a("storeAvatar", 9).a(4, 9199479013031778147L);
        entityBuilder.a("storePhone", 9).a(5, 1678398536250205392L);
        entityBuilder.a("businessHours", 9).a(6, 3694207828858093327L);
        entityBuilder.a("storeType", 9).a(9, 6533874286420476339L);
        entityBuilder.a("distance", 7).a(11, 1131575673698233225L).b(2);
        entityBuilder.a("lowestDiscount", 7).a(12, 281401213682101398L).b(4);
        entityBuilder.a("serviceCharge", 7).a(13, 4023453399165695459L).b(4);
        entityBuilder.a("longitude", 8).a(7, 3052427024647425909L).b(4);
        entityBuilder.a("latitude", 8).a(8, 7629744712790936049L).b(4);
        entityBuilder.a("averageConsumption", 7).a(10, 8545802948573344995L).b(4);
        entityBuilder.b();

        entityBuilder = modelBuilder.a("User");
        // Last property pair repeats passwordIsSet's id 8 and uid.
        entityBuilder.a(5, 6323765579095254194L).b(8, 8568797929370264587L);
        entityBuilder.a(1);
        entityBuilder.a("userId", 6).a(1, 523574804266372323L).b(133);
        entityBuilder.a("pushToken", 9).a(2, 288710126394519355L);
        entityBuilder.a("nickName", 9).a(6, 2864800579747350951L);
        entityBuilder.a("avatar", 9).a(7, 397287926120672514L);
        entityBuilder.a("passwordIsSet", 1).a(8, 8568797929370264587L).b(2);
        entityBuilder.a("token", 9).a(4, 6133522650265055920L);
        entityBuilder.a("phone", 9).a(5, 6601038055564551858L);
        entityBuilder.b();

        // Serialized model handed to the builder in builder().
        return modelBuilder.a();
    }
}
