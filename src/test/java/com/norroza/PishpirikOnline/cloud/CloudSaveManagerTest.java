/*
 * Checks how CloudSaveManager builds up the player's stored record and when it sends the total to
 * the leaderboard. Every update is followed by a read-back through requestPlayerScores. After each
 * call the main looper runs, so queued work finishes before the eight counters are compared. A
 * fake GoogleApiClient reports the connection state from a field the test can flip. The last test
 * checks the 32-byte form that GameScores uses to store the record.
 */
package com.norroza.PishpirikOnline.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.norroza.PishpirikOnline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CloudSaveManager manager = new CloudSaveManager(app);
    /**
     * Read by the fake client's isConnected; it is false until the leaderboard test sets it.
     */
    private boolean connected;

    @Before
    public void setUp() {
        // The only override is isConnected, so each test controls whether the manager thinks it is
        // online.
        manager.setClients(new GoogleApiClient(app) {
            @Override
            public boolean isConnected() {
                return connected;
            }
        });
    }

    @Test
    public void completedGameAddsItsResultAndScoresToTheStoredRecord() {
        // expected values in constructor order: completed, incomplete, wins, loses, draws,
        // total, pishti, super pishti
        manager.updateCompletedGame(GameScores.WIN, 120, 2, 1);
        assertStored(1, 0, 1, 0, 0, 120, 2, 1);
        // Counters add up: total 120 + 30 = 150 and pishti 2 + 1 = 3, with one win and one loss.
        manager.updateCompletedGame(GameScores.LOSE, 30, 1, 0);
        assertStored(2, 0, 1, 1, 0, 150, 3, 1);
        // A draw adds 50 for a total of 200, and super pishti becomes 1 + 2 = 3.
        manager.updateCompletedGame(GameScores.DRAW, 50, 0, 2);
        assertStored(3, 0, 1, 1, 1, 200, 3, 3);
    }

    @Test
    public void abandonedGameAddsAnIncompleteGameAndMinus50StoredAsNoLessThan0() {
        manager.updateCompletedGame(GameScores.WIN, 80, 1, 0);
        idle();
        // Abandoning takes 50 points off: 80 - 50 = 30, and incomplete goes up by one.
        manager.updateAbandonedGame();
        assertStored(1, 1, 1, 0, 0, 30, 1, 0);
        // 30 - 50 would be -20, but the stored total stops at 0.
        manager.updateAbandonedGame();
        assertStored(1, 2, 1, 0, 0, 0, 1, 0);
        // The next win adds to the 0 that was stored, not to -20, so the total is 40.
        manager.updateCompletedGame(GameScores.WIN, 40, 0, 0);
        assertStored(2, 2, 2, 0, 0, 40, 1, 0);
    }

    @Test
    public void incompleteGameAddsOnlyAnIncompleteGame() {
        manager.updateCompletedGame(GameScores.LOSE, 60, 1, 1);
        idle();
        // Only the incomplete count moves; total, pishti and win/loss counts keep the LOSE game's
        // values.
        manager.updateIncompleteGame();
        assertStored(1, 1, 0, 1, 0, 60, 1, 1);
    }

    @Test
    public void resultOtherThanWinLoseOrDrawIsRejectedAndNothingStored() {
        // 0 is not one of the three GameScores results, so the call throws and the record stays
        // all zeros.
        assertThrows(IllegalArgumentException.class,
                () -> manager.updateCompletedGame(0, 120, 2, 1));
        assertStored(0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void totalIsSubmittedToTheLeaderboardWhenConnected() {
        String leaderboard = app.getString(R.string.leaderboard_id);
        Long before = Leaderboards.getSubmittedScore(leaderboard);
        manager.updateCompletedGame(GameScores.WIN, 777, 0, 0);
        idle();
        // While disconnected, the 777 is stored but not sent, so the leaderboard keeps its earlier
        // value.
        assertEquals(before, Leaderboards.getSubmittedScore(leaderboard));

        connected = true;
        manager.updateCompletedGame(GameScores.LOSE, 3, 0, 0);
        idle();
        // Once connected, the submitted value is the stored total, 777 + 3 = 780, not this game's
        // 3 points.
        assertEquals(Long.valueOf(780), Leaderboards.getSubmittedScore(leaderboard));
    }

    @Test
    public void byteArrayHoldsTheCountersInLayoutOrderAndNegativesAs0() {
        byte[] bytes = new GameScores(1, 2, 3, 4, 5, 6, 7, 8).getByteArray();
        // Eight int counters at 4 bytes each give 32 bytes.
        assertEquals(32, bytes.length);
        int[] layout = new int[8];
        // ByteBuffer reads big-endian by default, so each group of four bytes decodes to one
        // counter.
        ByteBuffer.wrap(bytes).asIntBuffer().get(layout);
        // draws, the 5th constructor argument, sits last (bytes 28..31)
        assertArrayEquals(new int[] {1, 2, 3, 4, 6, 7, 8, 5}, layout);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, values(new GameScores(bytes)));

        GameScores negative = new GameScores(-1, -2, -3, -4, -5, -6, -7, -8);
        // Each negative counter comes back as 0 once written to bytes and read back.
        assertArrayEquals(new int[8], values(new GameScores(negative.getByteArray())));
    }

    /**
     * Runs pending work, asks for the stored record, then runs the looper again so the callback
     * fills loaded[0] before the comparison.
     */
    private void assertStored(int... expected) {
        idle();
        GameScores[] loaded = new GameScores[1];
        manager.requestPlayerScores(scores -> loaded[0] = scores);
        idle();
        assertArrayEquals(expected, values(loaded[0]));
    }

    /**
     * Puts the counters in constructor order so they can be compared with the order used in
     * assertStored calls.
     */
    private static int[] values(GameScores s) {
        return new int[] {s.getCompletedGames(), s.getIncompleteGames(), s.getWins(), s.getLoses(),
                s.getDraws(), s.getTotalScores(), s.getPishtiScores(), s.getSuperPishtiScores()};
    }

    private static void idle() {
        // Runs every task queued on Robolectric's main looper so that posted callbacks finish.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
