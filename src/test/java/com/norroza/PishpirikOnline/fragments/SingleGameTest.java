/*
 * Plays two full single-player games against the computer through the UI and checks the end of
 * each game. After every game it reads the players from the GameManager by reflection and works
 * out the expected points. It compares them with the score labels and the winner named in the end
 * dialog. It also checks when a laugh sound was played. The Yes button of the first end dialog
 * starts the second game; the No button of the second returns to the menu.
 */
package com.norroza.PishpirikOnline.fragments;

import static com.norroza.PishpirikOnline.AppDriver.click;
import static com.norroza.PishpirikOnline.AppDriver.field;
import static com.norroza.PishpirikOnline.AppDriver.idle;
import static com.norroza.PishpirikOnline.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.logic.GameManager;
import com.norroza.PishpirikOnline.logic.Player;
import com.norroza.PishpirikOnline.media.Sounds;
import com.norroza.PishpirikOnline.models.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {

    @Test
    public void playsWholeGamesAgainstTheComputer() throws Exception {
        RootActivity activity = AppDriver.start(false);
        click(activity, R.id.single_player);
        // The user's label is the "you" string; the opponent's name only has to be non-empty.
        assertEquals(activity.getString(R.string.you), text(activity, R.id.player_name));
        assertTrue(text(activity, R.id.opponent_name).length() > 0);

        click(activity, R.id.init_game);
        // The step passed in touches a card in the hand each time; the dialog returned is the one
        // shown at the end of the game.
        AlertDialog end = AppDriver.playUntilDialog(() -> AppDriver.touchCardInHand(activity));
        checkLabelsAndResult(activity, end);

        // Yes: a new game on the same screen.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // After Yes, the new game starts with the user's score label back at "0".
        assertEquals("0", text(activity, R.id.player_score));
        end = AppDriver.playUntilDialog(() -> AppDriver.touchCardInHand(activity));
        checkLabelsAndResult(activity, end);

        // No: back to the main menu.
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The single_player button can be found again only because the main menu is back on
        // screen.
        assertNotNull(activity.findViewById(R.id.single_player));
    }

    /** The labels show each side's points for the cards it took, and the dialog the winner. */
    private static void checkLabelsAndResult(RootActivity activity, AlertDialog end) throws Exception {
        // Reads the game manager from the fragment shown in fragment_container, then the two
        // players from it.
        GameManager game = (GameManager) field(activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container), "gameManager");
        Player you = (Player) field(game, "onlinePlayer");
        Player computer = (Player) field(game, "offlinePlayer");
        int yourPoints = points(you), computerPoints = points(computer);
        // The side with more cards gets 3 more points. A tie falls to the else branch, so with 26
        // cards each the computer gets the 3.
        if (you.collectedCardsCount() > computer.collectedCardsCount()) {
            yourPoints += 3;
        } else {
            computerPoints += 3;
        }
        // Between them the two sides must have taken all 52 cards of the deck.
        assertEquals(52, you.collectedCardsCount() + computer.collectedCardsCount());
        assertEquals(String.valueOf(yourPoints), text(activity, R.id.player_score));
        assertEquals(String.valueOf(you.collectedCardsCount()), text(activity, R.id.player_cards));
        assertEquals(String.valueOf(computerPoints), text(activity, R.id.opponent_score));
        assertEquals(String.valueOf(computer.collectedCardsCount()), text(activity, R.id.opponent_cards));

        // More points wins. With equal points the user wins only by having more cards, so a full
        // tie goes to the computer.
        boolean youWon = yourPoints > computerPoints
                || yourPoints == computerPoints && you.collectedCardsCount() > computer.collectedCardsCount();
        String winner = activity.getString(youWon ? R.string.you : R.string.computer);
        // The title begins with the winner's name followed by a space.
        assertTrue(shadowOf(end).getTitle().toString().startsWith(winner + " "));

        // The computer's pishti, and only that, plays its laugh (sound is on).
        SoundPool sounds = (SoundPool) field(Sounds.getInstance(activity), "soundPool");
        boolean laughed = false;
        // Checks every laugh resource id from the first to the last, inclusive, for any that was
        // played.
        for (int laugh = R.raw.random_girl_laugh_01; laugh <= R.raw.random_girl_laugh_08; laugh++) {
            laughed |= shadowOf(sounds).wasResourcePlayed(laugh);
        }
        // A laugh must have played exactly when the computer got a pishti or super pishti bonus.
        assertEquals(computer.getPishtiScore() + computer.getSuperPishtiScore() > 0, laughed);
        // Clears the record of played sounds so the second game's check only sees its own sounds.
        shadowOf(sounds).clearPlayed();
    }

    @SuppressWarnings("unchecked")
    private static int points(Player player) throws Exception {
        // Starts from the two bonus scores, then adds each collected card's score value.
        int points = player.getPishtiScore() + player.getSuperPishtiScore();
        for (CardModel card : (List<CardModel>) field(player, "collectedCards")) {
            points += card.getScoreValue();
        }
        return points;
    }
}
