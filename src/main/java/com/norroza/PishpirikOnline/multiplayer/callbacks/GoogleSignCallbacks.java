/*
 * Reports whether Google sign-in succeeded or failed.
 */
package com.norroza.PishpirikOnline.multiplayer.callbacks;

public interface GoogleSignCallbacks {
    void onSignInSucceeded();

    void onSignInFailed();
}
