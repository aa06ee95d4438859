/*
 * Gives EventBus a prebuilt table of subscriber classes and their handler methods, so registration
 * can look handlers up here instead of scanning each class by reflection. The static block fills
 * one shared map through putIndex when the class loads, and getSubscriberInfo reads from that map
 * for each class EventBus registers. YueApplication passes an instance to the EventBus builder
 * before it installs the default bus, so the table applies to the bus created there.
 */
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
import com.bratatro.yue.module.mine.userinfo.ChangeNicknameFgt;
import com.bratatro.yue.module.mine.userinfo.UserInfoFragment;
import com.bratatro.yue.module.order.orderdetail.OrderDetailFgt;
import com.bratatro.yue.module.store.home.StoreHomeFgt;
import com.bratatro.yue.module.store.menu.StoreMenuFgt;
import com.bratatro.yue.module.suggest.SuggestFgt;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Shared by every instance and filled once in the static block; a class with no entry gets
     * null from getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX = new HashMap<>();

    // Subscriber methods of each subscriber class, looked up by name
    static {
        // Each entry names a handler method by string, with its event type and thread mode. The
        // name and parameter type must match a real public method on that class, or building the
        // method at registration fails. The true flag lets EventBus also check the subscriber's
        // superclasses.
        putIndex(new SimpleSubscriberInfo(UserInfoFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN)}));
        // This uses the two-argument SubscriberMethodInfo, which takes EventBus's default thread
        // mode, POSTING. The handler therefore runs on the thread that posted the String, unlike
        // the other entries, which run on the main thread.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onTestEvent", String.class)}));
        putIndex(new SimpleSubscriberInfo(ChangeNicknameFgt.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN)}));
        // StoreHomeFgt and StoreMenuFgt each list handlers for UserInfoChangeEvent and
        // ShopCartCleanEvent, so one such post reaches both when both are registered.
        putIndex(new SimpleSubscriberInfo(StoreHomeFgt.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onCleanShopCart", ShopCartCleanEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onOrderStatusChange", OrderStatusChangeEvent.class, ThreadMode.MAIN)}));
        putIndex(new SimpleSubscriberInfo(SuggestFgt.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onCityChange", CityChangeEvent.class, ThreadMode.MAIN)}));
        // The extra arguments set priority 0 and sticky true. When OrderDetailFgt registers, it
        // also receives the last WeiXinPayEvent posted as sticky, not only later ones.
        putIndex(new SimpleSubscriberInfo(OrderDetailFgt.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onWeiXinPay", WeiXinPayEvent.class, ThreadMode.MAIN, 0, true)}));
        putIndex(new SimpleSubscriberInfo(StoreMenuFgt.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onUserInfoChange", UserInfoChangeEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onCleanShopCart", ShopCartCleanEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onRefreshEvent", RefreshMenuGoods.class, ThreadMode.MAIN)}));
        putIndex(new SimpleSubscriberInfo(MainFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onTabSelected", TabSelectedEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("startFragment", StartFragmentEvent.class, ThreadMode.MAIN)}));
        putIndex(new SimpleSubscriberInfo(HomeFgt.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onCityChange", CityChangeEvent.class, ThreadMode.MAIN)}));
        putIndex(new SimpleSubscriberInfo(MineFragment.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onUserInfoChangeEvent", UserInfoChangeEvent.class, ThreadMode.MAIN)}));
    }

    /**
     * Keyed by the class that info.getSubscriberClass() returns. A second put with the same key overwrites the
     * first.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A null return tells EventBus that this index has no entry for the class, so it tries
        // other indexes or falls back to reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        }
        return null;
    }
}
