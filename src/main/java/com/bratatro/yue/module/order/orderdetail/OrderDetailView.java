/*
 * Contract for an order-detail screen: toggle or show loading, close itself, expose its Activity.
 */
package com.bratatro.yue.module.order.orderdetail;

import android.app.Activity;

public interface OrderDetailView {

    void setLoading(boolean isLoading);

    void showLoading();

    void hideLoading();

    void finishView();

    Activity getActivity();

}
