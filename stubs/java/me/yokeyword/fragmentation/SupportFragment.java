// Stand-in for Fragmentation's SupportFragment (not served), written from the app's calls, on
// androidx's FragmentManager: a fragment that starts others over itself in its own container
// (start, startForResult, startWithPopTo, extraTransaction), pops (pop, popTo), loads children
// (loadRootFragment, loadMultipleRootFragment, showHideFragment), finds child fragments by class, takes
// back presses first (onBackPressedSupport) and is told when the user starts seeing it
// (onSupportVisible, onLazyInitView the first time).
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Only onLazyInitView, onSupportVisible and onFragmentResult are called here, and nothing tells a
 * fragment when it stops being seen. Fragmentation's SupportFragment also calls
 * onSupportInvisible, onEnterAnimationEnd and onNewBundle.
 */
public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;
    private SupportFragment resultTarget;
    private int requestCode;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    /** Back press: true when handled here; false lets the stack pop (or the parent handle it). */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Called once, the first time the user sees this fragment. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public final boolean isSupportVisible() {
        return supportVisible;
    }

    /** Result of a fragment started with startForResult, once that one is popped. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** The result the fragment that started this one with startForResult gets when this one is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void start(SupportFragment toFragment) {
        SupportTransactions.start(getParentFragmentManager(), getId(), toFragment, true, null);
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.resultTarget = this;
        toFragment.requestCode = requestCode;
        start(toFragment);
    }

    /** Pops to the newest fragment of targetFragmentClass (and it too if includeTargetFragment), then starts toFragment. */
    public void startWithPopTo(SupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getParentFragmentManager();
        int containerId = getId();
        SupportTransactions.popTo(fm, targetFragmentClass, includeTargetFragment);
        SupportTransactions.start(fm, containerId, toFragment, true, null);
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(getParentFragmentManager(), getId());
    }

    public void pop() {
        SupportTransactions.pop(getParentFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        SupportTransactions.popTo(getParentFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    /** As popTo, then runs afterPopTransactionRunnable. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        popTo(targetFragmentClass, includeTargetFragment);
        if (afterPopTransactionRunnable != null) {
            afterPopTransactionRunnable.run();
        }
    }

    /** Puts toFragment into this fragment's view container containerId, as the root of its children. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportTransactions.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    /** Puts all children into containerId; only the one at showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        SupportTransactions.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows one child and hides another. */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction().show(showFragment);
        // A null hideFragment hides nothing here. Fragmentation's showHideFragment then hides
        // every other fragment of the manager, which its one-argument form relies on.
        if (hideFragment != null && hideFragment != showFragment) {
            transaction.hide(hideFragment);
        }
        SupportTransactions.commit(fm, transaction);
    }

    /** The newest child fragment of that class, or null. */
    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportTransactions.find(getChildFragmentManager(), fragmentClass);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (supportVisible) {
            setSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Popped after startForResult: the starter gets the result (RESULT_CANCELED unless set).
        if (resultTarget != null && isRemoving()) {
            SupportFragment target = resultTarget;
            resultTarget = null;
            target.onFragmentResult(requestCode, resultCode, resultData);
        }
    }

    /** Seen by the user: resumed, not hidden, the current page, and the parent seen too. */
    private boolean shownToUser() {
        if (!isResumed() || isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).supportVisible;
        }
        return parent == null || (parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint());
    }

    private void updateSupportVisible() {
        boolean visible = shownToUser();
        if (visible != supportVisible) {
            setSupportVisible(visible);
        }
    }

    private void setSupportVisible(boolean visible) {
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisible();
                }
            }
        }
    }
}
