/*
 * Stand-in for the Google Play games service: the game's achievements, kept in memory. The game's
 * console defines them (define); a signed-in player loads them and unlocks them.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements
{
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public interface LoadAchievementsResult
    {
        AchievementBuffer getAchievements();
    }

    private final Map<String, Integer> m_states = new LinkedHashMap<String, Integer>();

    public synchronized void define(String id, int state)
    {
        m_states.put(id, state);
    }

    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
    {
        client.checkConnected();
        final List<Achievement> achievements = new ArrayList<Achievement>();
        for (Map.Entry<String, Integer> entry : m_states.entrySet())
        {
            achievements.add(new Achievement(entry.getKey(), entry.getValue()));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
        {
            @Override
            public AchievementBuffer getAchievements()
            {
                return new AchievementBuffer(achievements);
            }
        });
    }

    public synchronized void unlockImmediate(GoogleApiClient client, String id)
    {
        client.checkConnected();
        m_states.put(id, Achievement.STATE_UNLOCKED);
    }

    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        client.checkConnected();
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
