package com.norroza.PishpirikOnline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.animation.AnimationManager;
import com.norroza.PishpirikOnline.animation.animations.SingleAnimation;
import com.norroza.PishpirikOnline.cards.CardTable;
import com.norroza.PishpirikOnline.cards.CardView;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's and the user's part in the job tests: starts RootActivity as the launcher
 * does, lets the main looper run, clicks and reads views.
 */
public class AppDriver {

    /** Starts the app signed in or out, the main menu settled. */
    public static RootActivity start(boolean signedIn) throws Exception {
        resetAnimationManager();
        RealTimeMultiplayer.takeSentMessages();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        if (signedIn) {
            activity.beginUserInitiatedSignIn();
        } else {
            activity.signOut();
        }
        idle(100);
        return activity;
    }

    /** Drops the AnimationManager singleton, which keeps the context of an earlier test. */
    public static void resetAnimationManager() throws Exception {
        Field instance = AnimationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the main looper run for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a position of the list dialog shown last. */
    public static void choose(int position) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle(100);
    }

    /** Hands back the result of the Play Games screen started last, as that screen would. */
    public static Intent answerScreen(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle(100);
        return screen.intent;
    }

    /** The first bytes (message types) of what this phone sent since the last call. */
    public static List<Byte> sentTypes() {
        List<Byte> types = new ArrayList<Byte>();
        for (byte[] message : RealTimeMultiplayer.takeSentMessages()) {
            types.add(message[0]);
        }
        return types;
    }

    /** Quick game of the given type position, through the waiting room to the game screen. */
    public static void startQuickGame(RootActivity activity, int position) {
        click(activity, R.id.quick_game);
        choose(position);
        answerScreen(activity, Activity.RESULT_OK, null);
    }

    /** A card lying in the player's row at the bottom of the table. */
    public static CardView cardInHand(Activity activity) {
        CardTable table = (CardTable) activity.findViewById(R.id.cardTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof CardView) {
                CardView card = (CardView) child;
                int top = ((RelativeLayout.LayoutParams) card.getLayoutParams()).topMargin;
                if (card.getCardOwner() == CardTable.PLAYER
                        && top == SingleAnimation.TABLE_HEIGHT - card.getCardHeight() - 15) {
                    return card;
                }
            }
        }
        return null;
    }

    /** A finger lifted from the view. */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Reads a private field of the app, where a test checks the app's own model. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** One move of the players, made when the table is ready for it. */
    public interface Move {
        void make() throws Exception;
    }

    /** Lets the game run, making the players' moves, until a dialog ends it. */
    public static AlertDialog playUntilDialog(Move move) throws Exception {
        ShadowAlertDialog.reset();
        for (int step = 0; step < 400; step++) {
            idle(400);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            move.make();
        }
        throw new AssertionError("the game did not end");
    }

    /** The player touches a card of the hand, if the table holds one there. */
    public static void touchCardInHand(Activity activity) {
        CardView card = cardInHand(activity);
        if (card != null) {
            touch(card);
        }
    }
}
