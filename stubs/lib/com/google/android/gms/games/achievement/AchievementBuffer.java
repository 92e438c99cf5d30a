/*
 * Stand-in for the Google Play games service: the achievements that a load returned.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement>
{
    private final List<Achievement> m_achievements;

    AchievementBuffer(List<Achievement> achievements)
    {
        m_achievements = new ArrayList<Achievement>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator()
    {
        return m_achievements.iterator();
    }

    public void close()
    {
        m_achievements.clear();
    }
}
