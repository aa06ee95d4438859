// Stand-in for Fragmentation's ExtraTransaction (not served): a start with custom animations,
// here one that keeps the starting fragment shown beneath the new one (startDontHideSelf).
package me.yokeyword.fragmentation;

import androidx.annotation.AnimRes;
import androidx.fragment.app.FragmentManager;

/**
 * Offers only animations and startDontHideSelf; Fragmentation's ExtraTransaction also sets tags
 * and shared elements and has other starts.
 */
public class ExtraTransaction {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private int[] animations;

    ExtraTransaction(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public ExtraTransaction setCustomAnimations(@AnimRes int targetFragmentEnter, @AnimRes int currentFragmentPopExit,
                                                @AnimRes int currentFragmentPopEnter, @AnimRes int targetFragmentExit) {
        animations = new int[]{targetFragmentEnter, currentFragmentPopExit, currentFragmentPopEnter, targetFragmentExit};
        return this;
    }

    /** Starts toFragment over the current one without hiding it. */
    public void startDontHideSelf(SupportFragment toFragment) {
        SupportTransactions.start(fragmentManager, containerId, toFragment, false, animations);
    }
}
