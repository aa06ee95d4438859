/*
 * Assigns switch branch numbers 1 to 5, by Status ordinal, to refresh success and failure and the
 * three load-more outcomes.
 */
package com.bratatro.yue.module.order.orderlist;

import com.bratatro.yue.repository.Status;

/**
 * Status 与 switch 分支序号的对应表
 */
public final class OrderListStatusSwitchMap {
    /**
     * Unset slots stay 0; because REFRESH_FAILED takes 2 here, LOAD_MORE_SUCCESS is 3 rather than
     * the 2 used by the other tables.
     */
    public static final int[] $SwitchMap$com$bratatro$yue$repository$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$bratatro$yue$repository$Status[Status.REFRESH_SUCCESS.ordinal()] = 1;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.REFRESH_FAILED.ordinal()] = 2;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.LOAD_MORE_SUCCESS.ordinal()] = 3;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.LOAD_MORE_END.ordinal()] = 4;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.LOAD_MORE_FAILED.ordinal()] = 5;
    }
}
