/*
 * Declares the search actions a game screen offers: quick match by variant, leaderboard,
 * invitations, inviting players and accepting an Invitation.
 */
package com.norroza.PishpirikOnline.multiplayer;

import com.google.android.gms.games.multiplayer.Invitation;

public interface BaseGameSearchOptions {
    public void startQuickGame(int variant);
    public void showLeaderboard();
    public void showInvitations();
    public void invitePlayers();
    public void acceptInvitation(Invitation invitation);
}
