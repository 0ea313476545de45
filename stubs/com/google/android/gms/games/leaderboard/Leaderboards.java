// Stand-in for the games service's leaderboards, which no registry serves: scores are kept in
// memory, the best one per player for each leaderboard id, and reach no server.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.example.games.basegameutils.GamesApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Scores are keyed by the name the passed GamesApiClient carries, and the result of loadTopScores
 * is complete on return, where the real service answers later.
 */
public class Leaderboards {
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    private final Map<String, Map<String, Long>> bestByLeaderboard = new HashMap<>();

    public interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Map<String, Long> best = bestByLeaderboard.computeIfAbsent(leaderboardId, id -> new HashMap<>());
        best.merge(((GamesApiClient) client).getPlayerName(), score, Math::max);
    }

    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> scores = new ArrayList<>();
        // The span, collection and forceReload arguments are ignored, while the real service
        // filters by time span and by public or social collection.
        bestByLeaderboard.getOrDefault(leaderboardId, new HashMap<>()).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(maxResults)
                .forEach(entry -> scores.add(new LeaderboardScore(entry.getKey(), entry.getValue())));
        final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores);
        return new ReadyResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public LeaderboardScoreBuffer getScores() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    // The leaderboard screen belongs to the games app and is not rebuilt: the intent only names it.
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    // A result that is ready at once and is handed to its callback when that is set.
    private static class ReadyResult<R extends Result> extends PendingResult<R> {
        private final R result;

        ReadyResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            callback.onResult(result);
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            callback.onResult(result);
        }
    }
}
