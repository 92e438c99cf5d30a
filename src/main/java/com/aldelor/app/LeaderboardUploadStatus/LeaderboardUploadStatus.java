/*
 * Names three leaderboard upload outcomes, each carrying a fixed integer code that getCode
 * returns.
 */
package com.aldelor.app.LeaderboardUploadStatus;

public enum LeaderboardUploadStatus {
    kSuccess(0),
    kFailure(1),
    kPending(2);

    private int code;

    LeaderboardUploadStatus(int code)
    {
        this.code=code;
    }

    public int getCode() {
        return this.code;
    }
}
