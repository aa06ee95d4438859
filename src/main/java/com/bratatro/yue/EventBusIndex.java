package com.bratatro.yue;

import com.bratatro.yue.eventbus.CityChangeEvent;
import com.bratatro.yue.eventbus.OrderStatusChangeEvent;
import com.bratatro.yue.eventbus.RefreshMenuGoods;
import com.bratatro.yue.eventbus.ShopCartCleanEvent;
import com.bratatro.yue.eventbus.StartFragmentEvent;
import com.bratatro.yue.eventbus.TabSelectedEvent;
import com.bratatro.yue.eventbus.UserInfoChangeEvent;
import com.bratatro.yue.eventbus.WeiXinPayEvent;
import com.bratatro.yue.module.main.MainActivity;
import com.bratatro.yue.module.main.MainFragment;
import com.bratatro.yue.module.home.HomeFgt;
import com.bratatro.yue.module.mine.MineFragment;
import com.bratatro.yue.module.mine.userinfo.UserInfoEditFragment;
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment;
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt;
import com.bratatro.yue.module.store.home.StoreHomeFgt;
import com.bratatro.yue.module.store.menu.StoreMenuFgt;
import com.bratatro.yue.module.suggest.SuggestFgt;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.a.b;
import org.greenrobot.eventbus.a.c;
import org.greenrobot.eventbus.a.d;
import org.greenrobot.eventbus.a.e;

/**
 * Table from subscriber class to its subscriber method entries. YueApplication passes it to the
 * event bus builder.
 */
public class EventBusIndex implements d {
    private static final Map<Class<?>, c> SUBSCRIBER_INDEX = new HashMap<>();

    // Subscriber methods of each subscriber class, looked up by name
    static {
        // Each string must match the subscriber method's name exactly. Each class must appear
        // once, because a later putIndex for the same class replaces its entry.
        putIndex(new b(UserInfoFragment.class, true, new e[]{new e("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN)}));
        // This entry has only a name and an event type, with no thread mode, unlike every other
        // entry.
        putIndex(new b(MainActivity.class, true, new e[]{new e("onTestEvent", String.class)}));
        putIndex(new b(UserInfoEditFragment.class, true, new e[]{new e("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN)}));
        putIndex(new b(StoreHomeFgt.class, true, new e[]{new e("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN), new e("onCleanShopCart", ShopCartCleanEvent.class, ThreadMode.MAIN), new e("onOrderStatusChange", OrderStatusChangeEvent.class, ThreadMode.MAIN)}));
        putIndex(new b(SuggestFgt.class, true, new e[]{new e("onCityChange", CityChangeEvent.class, ThreadMode.MAIN)}));
        // This is the only entry built with the two extra arguments 0 and true.
        putIndex(new b(OrderDetailFgt.class, true, new e[]{new e("onWeiXinPay", WeiXinPayEvent.class, ThreadMode.MAIN, 0, true)}));
        putIndex(new b(StoreMenuFgt.class, true, new e[]{new e("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN), new e("onCleanShopCart", ShopCartCleanEvent.class, ThreadMode.MAIN), new e("onRefreshEvent", RefreshMenuGoods.class, ThreadMode.MAIN)}));
        putIndex(new b(MainFragment.class, true, new e[]{new e("onTabSelected", TabSelectedEvent.class, ThreadMode.MAIN), new e("startFragment", StartFragmentEvent.class, ThreadMode.MAIN)}));
        putIndex(new b(HomeFgt.class, true, new e[]{new e("onCityChange", CityChangeEvent.class, ThreadMode.MAIN)}));
        putIndex(new b(MineFragment.class, true, new e[]{new e("onUserInfoChangeEvent", UserInfoChangeEvent.class, ThreadMode.MAIN)}));
    }

    /**
     * Keyed by the class that info.a() returns. A second put with the same key overwrites the
     * first.
     */
    private static void putIndex(c info) {
        SUBSCRIBER_INDEX.put(info.a(), info);
    }

    @Override
    public c a(Class<?> subscriberClass) {
        // Classes missing from the table give null.
        c info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        }
        return null;
    }
}
