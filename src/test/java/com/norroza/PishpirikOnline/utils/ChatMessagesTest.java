/*
 * Checks that names and messages containing HTML-like markup appear literally in
 * ChatMessages.getText(), as text rather than as tags.
 */
package com.norroza.PishpirikOnline.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {

    @Test
    public void markupTypedByUsersShowsAsText() {
        ChatMessages chat = new ChatMessages(RuntimeEnvironment.getApplication());
        chat.setPlayerName("Ali");
        chat.setOpponentName("<i>Ayla</i>");
        chat.addPlayerMessage("<b>hi</b>");
        chat.addOpponentMessage("1 < 2 & 3 > 2");

        String text = chat.getText().toString();
        // The assert message is the whole text, so a failure shows what was built. Each name is
        // followed by " :".
        assertTrue(text, text.contains("Ali :") && text.contains("<b>hi</b>"));
        assertTrue(text, text.contains("<i>Ayla</i> :") && text.contains("1 < 2 & 3 > 2"));
    }
}
