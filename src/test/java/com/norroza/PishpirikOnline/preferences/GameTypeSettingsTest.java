/*
 * Checks the two choice dialogs of GameTypeSettings and the stored preference defaults. Each click
 * shows the dialog, clicks an item through its Robolectric shadow and idles the looper. The test
 * then reads the stored value back from PreferencesHelper.
 */
package com.norroza.PishpirikOnline.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.norroza.PishpirikOnline.PishtiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTypeSettingsTest {

    private final PishtiApplication app = (PishtiApplication) RuntimeEnvironment.getApplication();
    private final PreferencesHelper preferences = app.getPreferencesHelper();
    private final GameTypeSettings settings = new GameTypeSettings(app);

    // Positions are clicked last to first, so position 0 writes over another value.

    @Test
    public void eachFinalScorePositionStoresItsValue() {
        // Position n stores values[n], so position 0 stores 1 and position 4 stores 201.
        int[] values = {1, 51, 101, 151, 201};
        for (int pos = values.length - 1; pos >= 0; pos--) {
            click((AlertDialog) settings.createFinalScoreDialog(() -> { }), pos);
            assertEquals(values[pos], preferences.getFinalScoreValue());
        }
    }

    @Test
    public void eachRandomGameTypePositionStoresItsValueAndPassesItOn() {
        // Position 0 stores 2 and position 1 stores 1, followed by the same score values as the
        // final-score dialog.
        int[] values = {2, 1, 51, 101, 151, 201};
        List<Integer> passedOn = new ArrayList<>();
        for (int pos = values.length - 1; pos >= 0; pos--) {
            // A new dialog is built for each click, and passedOn::add receives the value chosen.
            click((AlertDialog) settings.createRandomGameTypeDialog(passedOn::add), pos);
            assertEquals(values[pos], preferences.getRandomGameType());
        }
        // Values are passed on in click order, so the list runs from the last position back to
        // position 0.
        assertEquals(Arrays.asList(201, 151, 101, 51, 1, 2), passedOn);
    }

    @Test
    public void preferencesHaveTheirDefaults() {
        assertEquals(51, preferences.getFinalScoreValue());
        assertEquals(GameTypeSettings.ANY_GAME, preferences.getRandomGameType());
        assertTrue(preferences.isAutoMoveEnabled());
        assertTrue(preferences.isSoundEnabled());
        assertTrue(preferences.isVibrationEnabled());
        assertFalse(preferences.isOutDated());
        assertEquals(0, preferences.getLastWrittenVersion());
        assertTrue(preferences.shouldShowAds());
    }

    private static void click(AlertDialog dialog, int pos) {
        dialog.show();
        shadowOf(dialog).clickOnItem(pos);
        // Idling runs the work posted by the click before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
