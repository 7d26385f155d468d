/*
 * Round-trips each message kind through its MessageCreator create and handle pair, which shows the
 * two sides of each encoding agree. The inputs include a long outside int range, non-ASCII ids and
 * chat text, and a chat at and past the length limit.
 */
package com.norroza.PishpirikOnline.multiplayer.messages;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.norroza.PishpirikOnline.cloud.GameScores;

import org.junit.Test;

public class MessageCreatorTest {

    @Test
    public void messagesReadBackAsMade() {
        assertEquals(7, MessageCreator.handleVersionCodeMessage(MessageCreator.createVersionCodeMessage(7).getMessageData()));
        assertEquals(151, MessageCreator.handleFinalScoreMessage(MessageCreator.createFinalScoreValue(151).getMessageData()));
        // -5,000,000,000 does not fit in an int, so the value must be carried as a full long to
        // come back unchanged.
        assertEquals(-5_000_000_000L, MessageCreator.handleFirstTurnMessage(MessageCreator.createFirstTurnMessage(-5_000_000_000L).getMessageData()));
        assertEquals("oyuncu_Ğüş", MessageCreator.handlePlayerIdMessage(MessageCreator.createPlayerIdMessage("oyuncu_Ğüş").getMessageData()));
        assertEquals("Merhaba, nasılsın? 😀", chatRoundTrip("Merhaba, nasılsın? 😀"));

        // UTF-16 takes 2 bytes for its byte order mark and 2 a character: with the type byte, 698
        // characters are the most that a 1400-byte reliable message holds.
        String longest = "ç".repeat(698);
        assertEquals(longest, chatRoundTrip(longest));
        // 699 characters come back as the first 698, so longer chat text is cut rather than
        // rejected.
        assertEquals(longest, chatRoundTrip(longest + "x"));

        GameScores scores = MessageCreator.handleTotalScoreMessage(
                MessageCreator.createTotalScoreMessage(new GameScores(1, 2, 3, 4, 5, 600, 70, 80)).getMessageData());
        // All eight fields must read back in constructor order.
        assertEquals(asList(1, 2, 3, 4, 5, 600, 70, 80), asList(scores.getCompletedGames(), scores.getIncompleteGames(),
                scores.getWins(), scores.getLoses(), scores.getDraws(), scores.getTotalScores(), scores.getPishtiScores(),
                scores.getSuperPishtiScores()));
    }

    private static String chatRoundTrip(String text) {
        return MessageCreator.handleChatMessage(MessageCreator.createChatMessage(text).getMessageData());
    }
}
