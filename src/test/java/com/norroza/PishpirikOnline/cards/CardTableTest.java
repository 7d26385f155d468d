/*
 * Drives CardTable on a live single-player screen and checks when the score listener fires
 * compared with the collect animations. Each test opens the game screen, lays out cards, then
 * calls collectPlayingCards. It advances the looper in fixed steps and reads the score text
 * captured by the listener. A null capture means the scores have not been shown yet. This is how
 * the tests show the built-in pauses before a table is taken.
 */
package com.norroza.PishpirikOnline.cards;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.animation.AnimationManager;
import com.norroza.PishpirikOnline.animation.OnCardAnimationListener;
import com.norroza.PishpirikOnline.models.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardTableTest {

    @Test
    public void anEmptyLastCollectionShowsTheScoresAndLetsTheQueueGoOn() throws Exception {
        // The false argument starts the app signed out, matching the visible sign-in button that
        // MainMenuTest checks.
        RootActivity activity = AppDriver.start(false);
        // A one-element array lets the listener lambda write the shown scores back to the test.
        final String[] shown = new String[1];
        CardTable table = emptyTable(activity, shown);
        final boolean[] nextRan = new boolean[1];

        // Collecting an empty list still has to report scores: "3" for the user and "0" for the
        // enemy, shown as "3 0".
        table.collectPlayingCards(new ArrayList<CardModel>(), "3", "0", "0", "0", true, true);
        // This follow-up animation only runs if the collect gave the animation queue back when it
        // finished, which nextRan records.
        AnimationManager.getInstance(activity).addAnimation(() -> nextRan[0] = true);
        AppDriver.idle(100);

        assertEquals("3 0", shown[0]);
        assertTrue(nextRan[0]);
    }

    @Test
    public void anOpponentsTakingCardRestsOnTheCentreBeforeTheTableIsTaken() throws Exception {
        RootActivity activity = AppDriver.start(false);
        final String[] shown = new String[1];
        CardTable table = emptyTable(activity, shown);
        CardModel five = new CardModel(5, 0, 0), otherFive = new CardModel(5, 1, 0);
        // The five is the pile's top card, so the opponent's other five can take the table.
        table.addInitialPileCards(asList(new CardView(activity, five, CardTable.INIT_PILE, true)));
        CardView moved = new CardView(activity, otherFive, CardTable.TOP_PLAYER, false);
        // The hand goes through addCards with a no-op listener. The 2000 ms idle then lets the
        // deal animation finish before the move starts.
        table.addCards(asList(new CardView(activity, new CardModel(2, 0, 0), CardTable.PLAYER, true), moved),
                false, new Silent());
        AppDriver.idle(2000);

        table.moveOpponentCardToCenter(otherFive, true);
        // User total "0" and enemy total "10" are the labels expected once the opponent takes both
        // fives.
        table.collectPlayingCards(asList(five, otherFive), "0", "0", "10", "2", false, false);
        // Waits only until the moved card's own flight ends, which leaves the resting delay still
        // to run.
        idleWhileMoving(moved);

        // The card rests on the centre for grab_cards_delay before the table is taken.
        assertNull(shown[0]);
        // After grab_cards_delay plus a 100 ms margin, the scores are shown and the moved view has
        // been removed from the table (index -1).
        AppDriver.idle(activity.getResources().getInteger(R.integer.grab_cards_delay) + 100);
        assertEquals("0 10", shown[0]);
        assertEquals(-1, table.indexOfChild(moved));
    }

    @Test
    public void thePileIsShownForAMomentBeforeItIsTaken() throws Exception {
        RootActivity activity = AppDriver.start(false);
        final String[] shown = new String[1];
        CardTable table = emptyTable(activity, shown);
        List<CardModel> pile = new ArrayList<CardModel>();
        List<CardView> views = new ArrayList<CardView>();
        // Builds a four-card pile, 2 through 5. Only the 5, added last, gets true as the
        // CardView's last argument.
        for (int value = 2; value <= 5; value++) {
            pile.add(new CardModel(value, 0, 0));
            views.add(new CardView(activity, pile.get(pile.size() - 1), CardTable.INIT_PILE, value == 5));
        }
        table.addInitialPileCards(views);
        AppDriver.idle(2000);

        table.collectPlayingCards(pile, "0", "4", "0", "0", true, true);
        // Waits on the bottom card of the pile, views.get(0), while it moves; scores must still be
        // unset after that.
        idleWhileMoving(views.get(0));

        // The revealed pile stays in view for a moment before it is taken.
        assertNull(shown[0]);
        // 300 ms of further idling is enough for the pause to end and the scores "0 0" to arrive.
        AppDriver.idle(300);
        assertEquals("0 0", shown[0]);
    }

    /** The single game's table before a game starts, its score labels written into shown[0]. */
    private static CardTable emptyTable(RootActivity activity, final String[] shown) {
        // Clicks single_player from the main menu so that cardTable exists in the view hierarchy.
        AppDriver.click(activity, R.id.single_player);
        CardTable table = (CardTable) activity.findViewById(R.id.cardTable);
        table.setOnScoresChangedListener((mine, myCards, theirs, theirCards) -> shown[0] = mine + " " + theirs);
        return table;
    }

    /**
     * Steps the looper 10 ms at a time while the card still has an animation. The 200-step cap
     * stops the wait after at most 2000 ms.
     */
    private static void idleWhileMoving(CardView card) {
        for (int step = 0; step < 200 && card.getAnimation() != null; step++) {
            AppDriver.idle(10);
        }
    }

    /**
     * A listener that ignores both callbacks, for addCards calls whose progress the test does not
     * watch.
     */
    private static class Silent implements OnCardAnimationListener {
        @Override public void onAnimationStart() {
        }

        @Override public void onAnimationEnd() {
        }
    }
}
