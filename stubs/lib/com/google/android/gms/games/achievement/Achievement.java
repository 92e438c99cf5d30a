/*
 * Stand-in for the Google Play games service: one achievement and its state.
 */
package com.google.android.gms.games.achievement;

public class Achievement
{
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String m_id;
    private final int m_state;

    Achievement(String id, int state)
    {
        m_id = id;
        m_state = state;
    }

    public String getAchievementId()
    {
        return m_id;
    }

    public int getState()
    {
        return m_state;
    }
}
