/*
 * Stand-in for the Google Play games service: the leaderboards, with each one's best score kept in
 * memory. A score is taken while the player is signed in and the leaderboard is named.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards
{
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public interface SubmitScoreResult
    {
        Status getStatus();
    }

    private final Map<String, Long> m_bestScores = new HashMap<String, Long>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
        client.checkConnected();
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
    {
        client.checkConnected();
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
    {
        final boolean bTaken = client.isConnected() && leaderboardId != null && !leaderboardId.isEmpty();
        if (bTaken)
        {
            Long best = m_bestScores.get(leaderboardId);
            if (best == null || score > best)
            {
                m_bestScores.put(leaderboardId, score);
            }
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult()
        {
            @Override
            public Status getStatus()
            {
                return new Status(bTaken);
            }
        });
    }

    public synchronized Long getBestScore(String leaderboardId)
    {
        return m_bestScores.get(leaderboardId);
    }
}
