/*
 * Drives the game's main menu. It shows the app version and switches the sign-in and sign-out
 * buttons to match the multiplayer mediator's sign-in state. It routes the game, scores,
 * leaderboard and settings buttons to the mediator, to game-type dialogs, to dialog fragments or
 * to fragment navigation. onAttach rejects any host that is not a RootActivity before onCreate
 * casts it; onCreate registers the fragment with the mediator as its sign-in callback, and
 * onDestroy unregisters it. Every click listener is wired in onViewCreated, and quick game,
 * invite, scores and leaderboard check isSignedIn first, while single player does not.
 */
package com.norroza.PishpirikOnline.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.activities.RootActivity;
import com.norroza.PishpirikOnline.fragments.utils.FragmentNavigator;
import com.norroza.PishpirikOnline.multiplayer.MultiplayerGameDataMediator;
import com.norroza.PishpirikOnline.multiplayer.callbacks.GoogleSignCallbacks;
import com.norroza.PishpirikOnline.preferences.GameTypeSettings;

public class MainScreenFragment extends Fragment implements GoogleSignCallbacks
{
    private static final String TAG = MainScreenFragment.class.getSimpleName();

    /**
     * Set in onCreate from the host activity and kept for the fragment's life; the click listeners
     * read these fields when they fire.
     */
    private PishtiApplication application;
    private GameTypeSettings gameTypeSettings;
    private MultiplayerGameDataMediator multiplayerGameDataMediator;
    private RootActivity rootActivity;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        application = (PishtiApplication)getActivity().getApplication();
        // This cast relies on onAttach, which runs before onCreate and has already thrown for any
        // host that is not a RootActivity.
        rootActivity = (RootActivity)getActivity();
        multiplayerGameDataMediator = application.getMultiplayerGameDataMediator();
        // Registers this fragment as the mediator's sign-in callback; onDestroy undoes it, so the
        // pairing lasts from creation to destruction rather than following the view.
        multiplayerGameDataMediator.registerGoogleSignCallback(this);
        // Holds the game-type dialogs that the quick game and invite buttons open.
        gameTypeSettings = new GameTypeSettings(getActivity());
    }

    @Override public void onAttach(Activity activity)
    {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        // Thrown here, before onCreate, so a wrong host fails on attach rather than at the cast.
        if (!(activity instanceof RootActivity))
        {
            throw new IllegalStateException(getString(R.string.invalid_activity_type_exception));
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_main_screen, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        try
        {
            // Looks up this app's own package info, so a versionName of 1.2 shows as "v1.2"; if
            // the lookup throws NameNotFoundException the label keeps what the layout gave it and
            // the rest of setup still runs.
            final String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView)view.findViewById(R.id.app_version)).setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e)
        {
            // Do Nothing
        }
        // These setup calls go through getView(), which only has a value after onCreateView
        // returns, so they run here and not in onCreate.
        initializeSignButtons();
        initializeSettingsButton();
        initializeGameButtons();
    }

    @Override public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        multiplayerGameDataMediator.unregisterGoogleSignCallback();
    }

    /**
     * Turns clickability of the five game and score buttons on or off, leaving the settings and
     * sign buttons alone. It needs the view to exist, and since setting a click listener makes a
     * view clickable again, a call made before onViewCreated wires the listeners would be undone.
     */
    public void setButtonsEnabled(final boolean enabled)
    {
        getView().findViewById(R.id.leaderboard).setClickable(enabled);
        getView().findViewById(R.id.quick_game).setClickable(enabled);
        getView().findViewById(R.id.single_player).setClickable(enabled);
        getView().findViewById(R.id.invite_players).setClickable(enabled);
        getView().findViewById(R.id.scores).setClickable(enabled);
    }

    private void initializeSignButtons()
    {
        final View signInButton = getView().findViewById(R.id.sign_in_button);
        final View signOutButton = getView().findViewById(R.id.sign_out_button);

        // Starts with exactly one of the two buttons visible, matching the mediator's state when
        // the view is built; later changes come through the sign-in callbacks or the sign-out
        // click.
        if (multiplayerGameDataMediator.isSignedIn())
        {
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        }
        else
        {
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
        }

        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Only starts sign-in; the buttons switch later, in onSignInSucceeded or
                // onSignInFailed.
                multiplayerGameDataMediator.beginUserInitiatedSignIn();
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Sign-out flips the buttons straight away without waiting for a callback.
                multiplayerGameDataMediator.signOut();
                signInButton.setVisibility(View.VISIBLE);
                signOutButton.setVisibility(View.GONE);
            }
        });
    }

    private void initializeSettingsButton()
    {
        final View settingsButton = getView().findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                final SettingsFragment settingsFragment = new SettingsFragment();
                // Shown as a dialog fragment tagged "settings" on top of the menu, so the main
                // screen stays in place.
                settingsFragment.show(getActivity().getSupportFragmentManager(), "settings");
            }
        });
    }

    private void initializeGameButtons()
    {
        initQuickGameButton();
        initInvitePlayersButton();
        initSinglePlayerButton();
        initScoresButton();
        initLeaderBoardButton();
    }

    private void initQuickGameButton()
    {
        final View quickGame = getView().findViewById(R.id.quick_game);
        quickGame.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Signed-out players get the unavailable dialog instead of a game search.
                if (!multiplayerGameDataMediator.isSignedIn())
                {
                    createSearchUnavailableDialog().show();
                }
                else
                {
                    // The game type chosen in the dialog goes straight to startQuickGame; nothing
                    // starts until the dialog's listener fires.
                    gameTypeSettings.createRandomGameTypeDialog(new GameTypeSettings.OnRandomGamePreferencesSetListener()
                    {
                        @Override public void onRandomGamePreferencesSet(int gameType)
                        {
                            multiplayerGameDataMediator.startQuickGame(gameType);
                        }
                    }).show();
                }
            }
        });
    }

    private void initInvitePlayersButton()
    {
        final View invitePlayers = getView().findViewById(R.id.invite_players);
        invitePlayers.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                if (!multiplayerGameDataMediator.isSignedIn())
                {
                    createSearchUnavailableDialog().show();
                }
                else
                {
                    // The final-score dialog's listener carries no value; invitePlayers is called
                    // once it fires.
                    gameTypeSettings.createFinalScoreDialog(new GameTypeSettings.OnGamePreferencesSetListener()
                    {
                        @Override public void onGamePreferencesSet()
                        {
                            multiplayerGameDataMediator .invitePlayers();
                        }
                    }).show();
                }
            }
        });
    }

    private void initSinglePlayerButton() {
        final View singlePlayerButton = getView().findViewById(R.id.single_player);
        singlePlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No sign-in check here: the application's navigator swaps the single-game
                // fragment into fragment_container.
                application.getFragmentNavigator().setFragment(getActivity(), R.id.fragment_container, FragmentNavigator.FragmentTypes.SINGLE_GAME_FRAGMENT);
            }
        });
    }

    private void initScoresButton()
    {
        final View scoresButton = getView().findViewById(R.id.scores);
        scoresButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                if (multiplayerGameDataMediator.isSignedIn())
                {
                    // Built without arguments, so its dialog loads the scores from the cloud save
                    // manager rather than from a bundle.
                    final ScoresFragment scoresDialogFragment = new ScoresFragment();
                    scoresDialogFragment.show(getActivity().getSupportFragmentManager(), "scores");
                }
                else
                {
                    createSearchUnavailableDialog().show();
                }
            }
        });
    }

    private void initLeaderBoardButton()
    {
        final View leaderboard = getView().findViewById(R.id.leaderboard);
        leaderboard.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Same sign-in gate as the other online buttons.
                if (multiplayerGameDataMediator.isSignedIn()) multiplayerGameDataMediator.showLeaderboard();
                else createSearchUnavailableDialog().show();
            }
        });
    }

    /**
     * Built anew on each call and shared by the four signed-in-only buttons; its single OK button
     * just dismisses it.
     */
    private Dialog createSearchUnavailableDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.game_search_unavailable_dialog_title))
                .setMessage(getString(R.string.game_search_unavailable_dialog_message))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialogInterface, int which)
                    {
                        dialogInterface.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Mirrors the signed-out branch of initializeSignButtons; it goes through getView(), so the
     * view must exist when it is called.
     */
    @Override public void onSignInFailed()
    {
        getView().findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.sign_out_button).setVisibility(View.GONE);
    }

    /**
     * Mirrors the signed-in branch of initializeSignButtons, with the same need for a live view.
     */
    @Override public void onSignInSucceeded()
    {
        getView().findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        getView().findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
    }
}
