// Part of the Fragmentation stand-in (not served): the fragment-manager steps shared by
// SupportActivity and SupportFragment. Every fragment is added under its class name as tag, and a
// started one is also put on the back stack under that name, so find and popTo go by class.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

final class SupportTransactions {
    private SupportTransactions() {
    }

    static String tag(Fragment fragment) {
        return fragment.getClass().getName();
    }

    /** Runs the commit at once, or when the manager ends the transaction it is running now. */
    static void commit(FragmentManager fm, FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
        execute(fm);
    }

    static void execute(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException alreadyExecuting) {
            // the manager runs the pending commit itself once its current transaction is done
        }
    }

    static void loadRoot(FragmentManager fm, int containerId, SupportFragment to) {
        commit(fm, fm.beginTransaction().add(containerId, to, tag(to)));
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, SupportFragment... tos) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            transaction.add(containerId, tos[i], tag(tos[i]));
            if (i != showPosition) {
                transaction.hide(tos[i]);
            }
        }
        commit(fm, transaction);
    }

    @SuppressWarnings("unchecked")
    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> cls) {
        Fragment fragment = fm.findFragmentByTag(cls.getName());
        return cls.isInstance(fragment) ? (T) fragment : null;
    }

    /** The last added fragment of this manager that is shown (not hidden, and the current page). */
    static SupportFragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /** Adds to over the top fragment of its container, hiding that one unless hideTop is false. */
    static void start(FragmentManager fm, int containerId, SupportFragment to, boolean hideTop,
                      int[] animations) {
        SupportFragment top = top(fm);
        FragmentTransaction transaction = fm.beginTransaction();
        if (animations != null) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        transaction.add(containerId, to, tag(to));
        if (hideTop && top != null && top != to && top.getId() == containerId) {
            transaction.hide(top);
        }
        transaction.addToBackStack(tag(to));
        commit(fm, transaction);
    }

    static void pop(FragmentManager fm) {
        fm.popBackStack();
        execute(fm);
    }

    /**
     * Pops the back stack down to the newest fragment of that class (and it too if includeTarget).
     * A root, which is on no back stack entry, stays: everything started above it is popped.
     */
    static void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget) {
        String name = targetClass.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(name, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                execute(fm);
                return;
            }
        }
        if (fm.findFragmentByTag(name) != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            execute(fm);
        }
    }

    /**
     * Back: the shown fragment's children first, then the fragment's onBackPressedSupport(), then
     * popping this manager's own back stack when popHere (the activity pops its own).
     */
    static boolean dispatchBack(FragmentManager fm, boolean popHere) {
        SupportFragment top = top(fm);
        if (top != null && (dispatchBack(top.getChildFragmentManager(), true) || top.onBackPressedSupport())) {
            return true;
        }
        if (popHere && fm.getBackStackEntryCount() > 0) {
            pop(fm);
            return true;
        }
        return false;
    }
}
