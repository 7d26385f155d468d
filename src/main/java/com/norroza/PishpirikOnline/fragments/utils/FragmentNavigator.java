/*
 * Turns a screen type into a new fragment instance and shows it. Full screens go into the given
 * container, while the scores and settings screens open as dialogs through FragmentHelper and
 * ignore the container. navigateUp always returns to the main screen, and isRootScreenShown checks
 * whether the main screen fragment is the one in the container.
 */
package com.norroza.PishpirikOnline.fragments.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norroza.PishpirikOnline.fragments.MainScreenFragment;
import com.norroza.PishpirikOnline.fragments.MultiplayerGameFragment;
import com.norroza.PishpirikOnline.fragments.ScoresFragment;
import com.norroza.PishpirikOnline.fragments.SettingsFragment;
import com.norroza.PishpirikOnline.fragments.SingleGameFragment;

public class FragmentNavigator {

    /**
     * The screens setFragment can build; SCORES_FRAGMENT and SETTINGS_FRAGMENT are the two dialog
     * screens.
     */
    public static enum FragmentTypes {
        MAIN_SCREEN_FRAGMENT,
        SINGLE_GAME_FRAGMENT,
        MULTIPLAYER_GAME_FRAGMENT,
        SCORES_FRAGMENT,
        SETTINGS_FRAGMENT
    }

    public void setFragment(FragmentActivity activity, int resourceContainer, FragmentTypes fragmentType) {
        Fragment fragment = null;
        DialogFragment dialogFragment = null;
        // Chooses the path below: dialog types go through showDialogFragment, all others through
        // putFragment.
        boolean isDialogFragment = false;
        switch (fragmentType) {
            case MAIN_SCREEN_FRAGMENT:
                fragment = new MainScreenFragment();
                break;
            case SINGLE_GAME_FRAGMENT:
                fragment = new SingleGameFragment();
                break;
            case MULTIPLAYER_GAME_FRAGMENT:
                fragment = new MultiplayerGameFragment();
                break;
            case SCORES_FRAGMENT:
                dialogFragment = new ScoresFragment();
                isDialogFragment = true;
                break;
            case SETTINGS_FRAGMENT:
                dialogFragment = new SettingsFragment();
                isDialogFragment = true;
                break;
            default:
                break;
        }
        if (isDialogFragment) {
            FragmentHelper.showDialogFragment(activity, dialogFragment);
        } else {
            FragmentHelper.putFragment(activity, resourceContainer, fragment);
        }
    }

    /**
     * There is no back stack here: going up always puts a fresh MainScreenFragment into the
     * container, whatever was shown before.
     */
    public void navigateUp(FragmentActivity activity, int resourceContainer) {
        setFragment(activity, resourceContainer, FragmentTypes.MAIN_SCREEN_FRAGMENT);
    }

    /**
     * True only when the container holds exactly a MainScreenFragment, not a subclass of it.
     */
    public boolean isRootScreenShown(FragmentActivity activity, int resourceContainer) {
        return FragmentHelper.isFragmentInContainer(activity, resourceContainer, MainScreenFragment.class);
    }
}
