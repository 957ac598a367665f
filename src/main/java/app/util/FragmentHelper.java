package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHelper {


    /**
     * The loop re-reads getBackStackEntryCount() before every popBackStack() call, so how many
     * times popBackStack() runs depends on how getBackStackEntryCount() changes between calls.
     */
    public static void clearBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        // The inclusive call with a null name runs only if getBackStackEntryCount() is still
        // positive after the loop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int containerId) {
        // When isStateSaved() is true, nothing happens: no transaction is built and the back stack
        // is left as it is.
        if (fragmentManager.isStateSaved())
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        } else {
            // The back stack is cleared before transaction.commit() runs.
            FragmentHelper.clearBackStack(fragmentManager);
        }
        transaction.commit();
    }
}
