/*
 * Shows the player's game statistics in a borderless dialog. The fragment hands its arguments to
 * ScoresDialog, which fills eight counters from a GameScores parcelable in those arguments. When
 * there are no arguments, it asks the application's CloudSaveManager and fills the counters when
 * the listener fires. Each start of the fragment also records a screen view with EasyTracker, and
 * stopping the dialog clears the cloud save manager's callbacks.
 */
package com.norroza.PishpirikOnline.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.TextView;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.cloud.CloudSaveManager;
import com.norroza.PishpirikOnline.cloud.GameScores;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class ScoresFragment extends DialogFragment {

    @Override public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        return new ScoresDialog(getActivity(), getArguments());
    }

    /**
     * Runs on every start, so returning to the dialog sends another screen view.
     */
    @Override public void onStart() {
        super.onStart();

        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, "Scores Fragment");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * A static nested class, so it holds no reference to the fragment; everything it needs comes
     * through the constructor.
     */
    static class ScoresDialog extends Dialog {
        private final Bundle args;
        private final PishtiApplication application;

        public ScoresDialog(final Context context, final Bundle args) {
            super(context);
            this.args = args;
            // The cast assumes the app's Application class is PishtiApplication, as elsewhere in
            // the app.
            this.application = (PishtiApplication)context.getApplicationContext();
        }

        @Override protected void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The title feature must be requested before setContentView, and colour 0 is fully
            // transparent, so only the layout's own background shows.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));

            setContentView(R.layout.fragment_scores);
            // A non-null bundle wins: scores are read from it under GAME_SCORES_KEY and no cloud
            // request is made.
            if (args != null) {
                showPlayerScores(args.<GameScores> getParcelable(GameScores.GAME_SCORES_KEY));
            } else {
                // The counters are filled only when this listener fires; until then the views show
                // the layout's defaults.
                application.getCloudSaveManager().requestPlayerScores(new CloudSaveManager.OnScoresLoadedListener()
                {
                    @Override public void onScoresLoaded(GameScores gameScores)
                    {
                        showPlayerScores(gameScores);
                    }
                });
            }
        }

        /**
         * Writes each counter as decimal text, so 12 wins becomes "12"; the views come from
         * fragment_scores, so this must run after setContentView.
         */
        final void showPlayerScores(final GameScores gameScores)
        {
            final TextView gamesCompleted = (TextView) findViewById(R.id.games_completed);
            final TextView gamesIncomplete = (TextView) findViewById(R.id.games_incomplete);
            final TextView wins = (TextView) findViewById(R.id.wins);
            final TextView loses = (TextView) findViewById(R.id.loses);
            final TextView draws = (TextView) findViewById(R.id.draws);
            final TextView scores = (TextView) findViewById(R.id.total_scores);
            final TextView pishtiScores = (TextView) findViewById(R.id.pishti_scores);
            final TextView superPishtiScores = (TextView) findViewById(R.id.super_pishti_scores);

            gamesCompleted.setText(String.valueOf(gameScores.getCompletedGames()));
            gamesIncomplete.setText(String.valueOf(gameScores.getIncompleteGames()));
            wins.setText(String.valueOf(gameScores.getWins()));
            loses.setText(String.valueOf(gameScores.getLoses()));
            draws.setText(String.valueOf(gameScores.getDraws()));
            scores.setText(String.valueOf(gameScores.getTotalScores()));
            pishtiScores.setText(String.valueOf(gameScores.getPishtiScores()));
            superPishtiScores.setText(String.valueOf(gameScores.getSuperPishtiScores()));
        }

        @Override protected void onStop() {
            super.onStop();
            // Counterpart to the listener handed to requestPlayerScores in onCreate.
            application.getCloudSaveManager().removeCallbacks();
        }
    }
}
