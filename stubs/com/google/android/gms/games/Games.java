// Stand-in for the games service's entry point, which no registry serves.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
}
