/*
 * Static helpers that change an activity's fragments through the support FragmentManager. One puts
 * a fragment into a container view, one shows a dialog fragment under the shared tag "dialog"
 * after removing the earlier one, and one checks the exact class of the fragment held in a
 * container.
 */
package com.norroza.PishpirikOnline.fragments.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void putFragment(FragmentActivity activity, int resourceContainer, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (isContainerEmpty(activity, resourceContainer)) {
            transaction.add(resourceContainer, fragment);
        } else {
            transaction.replace(resourceContainer, fragment);
        }
        transaction.replace(resourceContainer, fragment);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state; that change is then missing from the saved state.
        transaction.commitAllowingStateLoss();
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // Any earlier dialog under the same tag is removed in the same transaction that show()
        // commits, so only one such dialog stays.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }

        fragment.show(transaction, "dialog");
    }

    public static boolean isFragmentInContainer(FragmentActivity activity, int resourceContainer, Class aClass) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(resourceContainer);
        // Compares exact runtime classes, so a subclass of aClass does not count as a match.
        return fragment.getClass() == aClass;
    }

    private static boolean isContainerEmpty(FragmentActivity activity, int resourceContainer) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(resourceContainer);
        return fragment == null;
    }
}
