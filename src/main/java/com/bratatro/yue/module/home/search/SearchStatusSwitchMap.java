/*
 * Maps each Status, by its ordinal, to a switch branch number: refresh success and the three
 * load-more outcomes get 1 to 4.
 */
package com.bratatro.yue.module.home.search;

import com.bratatro.yue.repository.Status;

/**
 * Status 与 switch 分支序号的对应表
 */
public final class SearchStatusSwitchMap {
    /**
     * Sized to the whole enum so any ordinal indexes in range; statuses not set below, such as
     * REFRESH_FAILED, stay 0.
     */
    public static final int[] $SwitchMap$com$bratatro$yue$repository$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$bratatro$yue$repository$Status[Status.REFRESH_SUCCESS.ordinal()] = 1;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.LOAD_MORE_SUCCESS.ordinal()] = 2;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.LOAD_MORE_END.ordinal()] = 3;
        $SwitchMap$com$bratatro$yue$repository$Status[Status.LOAD_MORE_FAILED.ordinal()] = 4;
    }
}
