package com.norroza.PishpirikOnline.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.animation.AnimationManager;
import com.norroza.PishpirikOnline.models.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardTableTest {

    @Test
    public void anEmptyLastCollectionShowsTheScoresAndLetsTheQueueGoOn() throws Exception {
        RootActivity activity = AppDriver.start(false);
        AppDriver.click(activity, R.id.single_player);
        CardTable table = (CardTable) activity.findViewById(R.id.cardTable);
        final String[] shown = new String[1];
        table.setOnScoresChangedListener((mine, myCards, theirs, theirCards) -> shown[0] = mine + " " + theirs);
        final boolean[] nextRan = new boolean[1];

        table.collectPlayingCards(new ArrayList<CardModel>(), "3", "0", "0", "0", true, true);
        AnimationManager.getInstance(activity).addAnimation(() -> nextRan[0] = true);
        AppDriver.idle(100);

        assertEquals("3 0", shown[0]);
        assertTrue(nextRan[0]);
    }
}
