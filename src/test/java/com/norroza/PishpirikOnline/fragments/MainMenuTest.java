/*
 * Drives the main menu in a Robolectric activity. It covers the sign-in buttons, the settings
 * dialog, what the online items do when signed out, and the scores dialog and leaderboard when
 * signed in. Clicks go through AppDriver.click. Dialogs are read back with ShadowDialog and
 * ShadowAlertDialog. Started intents are checked on the activity's shadow.
 */
package com.norroza.PishpirikOnline.fragments;

import static com.norroza.PishpirikOnline.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.google.android.gms.appstate.AppStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void signInAndOutSwapTheButtons() throws Exception {
        // Started signed out, only the sign-in button is visible.
        RootActivity activity = AppDriver.start(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_out_button).getVisibility());

        // A click on sign-in signs the activity in and swaps which button is visible.
        click(activity, R.id.sign_in_button);
        assertTrue(activity.isSignedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_out_button).getVisibility());

        click(activity, R.id.sign_out_button);
        assertFalse(activity.isSignedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_out_button).getVisibility());
    }

    @Test
    public void settingsAreStoredAtOnceAndReadByTheGame() throws Exception {
        RootActivity activity = AppDriver.start(false);
        click(activity, R.id.settings_button);
        Dialog settings = ShadowDialog.getLatestDialog();
        // A fresh install has auto move, sound and vibration all turned on.
        assertTrue(checkBox(settings, R.id.cb_auto_move).isChecked());
        assertTrue(checkBox(settings, R.id.cb_sound).isChecked());
        assertTrue(checkBox(settings, R.id.cb_vibrate).isChecked());

        checkBox(settings, R.id.cb_sound).performClick();
        checkBox(settings, R.id.cb_vibrate).performClick();
        // Closing the dialog is the only step after the clicks. The checks that follow show the
        // new values were kept without any separate save.
        settings.findViewById(R.id.close_button).performClick();
        assertFalse(settings.isShowing());

        click(activity, R.id.settings_button);
        settings = ShadowDialog.getLatestDialog();
        assertTrue(checkBox(settings, R.id.cb_auto_move).isChecked());
        assertFalse(checkBox(settings, R.id.cb_sound).isChecked());
        assertFalse(checkBox(settings, R.id.cb_vibrate).isChecked());
        PishtiApplication application = (PishtiApplication) activity.getApplication();
        // The game side reads the same stored settings through the multiplayer data mediator, so
        // sound and vibration are off there too.
        assertFalse(application.getMultiplayerGameDataMediator().isSoundEnabled());
        assertFalse(application.getMultiplayerGameDataMediator().isVibrationEnabled());
        assertTrue(application.getMultiplayerGameDataMediator().isAllowAutoMove());
    }

    @Test
    public void signedOutTheOnlineItemsAreUnavailable() throws Exception {
        RootActivity activity = AppDriver.start(false);
        String unavailable = activity.getString(R.string.game_search_unavailable_dialog_title);
        for (int id : new int[] { R.id.scores, R.id.quick_game, R.id.invite_players, R.id.leaderboard }) {
            // Reset before each click so that the latest alert dialog is the one this item opened.
            ShadowAlertDialog.reset();
            click(activity, id);
            assertEquals(unavailable, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // No signed-out item starts an activity; each one only shows the unavailable dialog.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInScoresShowTheCloudRecordAndTheLeaderboardOpens() throws Exception {
        // True starts the app already signed in, so the scores and leaderboard items are enabled.
        RootActivity activity = AppDriver.start(true);
        click(activity, R.id.scores);
        Dialog scores = ShadowDialog.getLatestDialog();
        // Before anything is saved, the dialog shows zeros for the record.
        assertEquals("0", text(scores, R.id.games_completed));
        assertEquals("0", text(scores, R.id.total_scores));
        scores.dismiss();

        // Writes a record into app-state slot 0 as GameScores bytes, so the next scores dialog has
        // to load and show it.
        AppStateManager.update(activity.getApiClient(), 0, new GameScores(5, 2, 3, 1, 1, 120, 30, 20).getByteArray());
        click(activity, R.id.scores);
        scores = ShadowDialog.getLatestDialog();
        String[] shown = new String[8];
        // The view ids follow the GameScores constructor order, so the joined text lines up with
        // the values written above.
        int[] ids = { R.id.games_completed, R.id.games_incomplete, R.id.wins, R.id.loses, R.id.draws,
                R.id.total_scores, R.id.pishti_scores, R.id.super_pishti_scores };
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(scores, ids[i]);
        }
        assertEquals("5 2 3 1 1 120 30 20", String.join(" ", shown));

        click(activity, R.id.leaderboard);
        // Opening the leaderboard starts an activity for a result with the Play Games
        // show-leaderboard action.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    private static CheckBox checkBox(Dialog dialog, int id) {
        return (CheckBox) dialog.findViewById(id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
