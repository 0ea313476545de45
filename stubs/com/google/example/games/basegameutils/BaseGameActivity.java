// Stand-in for the games sign-in base activity, which no registry serves: the player is signed in
// while the activity is started and signed out when it stops. No real sign-in takes place.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    private final GamesApiClient apiClient = new GamesApiClient("Player");

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
        onSignInSucceeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
