// Stand-in for Fragmentation's SupportActivity (not served), written from the app's calls: an
// AppCompatActivity whose root fragment is loaded into a container, found by class, and which
// hands back presses to the shown fragments first (see SupportFragment.onBackPressedSupport).
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    /** Puts toFragment into the container containerId as the root of the activity's fragments. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportTransactions.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    /** The newest fragment of that class in this activity (not among children), or null. */
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportTransactions.find(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public void onBackPressed() {
        if (!SupportTransactions.dispatchBack(getSupportFragmentManager(), false)) {
            onBackPressedSupport();
        }
    }

    /** Back that no fragment took: pops the newest started fragment, or closes when only the root is left. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        // Roots here hold no back stack entry, so any entry is a started fragment. Fragmentation
        // puts its root on the stack too and pops only when there is more than one entry.
        if (fm.getBackStackEntryCount() > 0) {
            SupportTransactions.pop(fm);
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
