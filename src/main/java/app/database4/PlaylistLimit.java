/*
 * Reads playlist limits from music preferences: either a track count appended as an SQL limit
 * clause, or a time window turned into a cutoff timestamp. The time window wins whenever its key
 * is present or no count is stored, so the count applies only once a count is saved without a
 * time.
 */
package app.database4;

import prefs.BasePreferences;
import app.music.util.MusicPreferences;

public class PlaylistLimit {

    public static String appendLimitClause(String sql) {
        int limit = getActiveTrackLimit();
        // Non-positive limits, such as the unset default -1, leave the SQL unchanged.
        return limit > 0 ? sql + " limit " + limit : sql;
    }

    public static int getTrackLimit() {
        return MusicPreferences.getInstance().getInt("preference_playlist_track_limit", -1);
    }

    public static int getActiveTrackLimit() {
        return getTrackLimitTime() == 0 ? getTrackLimit() : -1;
    }

    public static long getTrackLimitTime() {
        BasePreferences preferences = MusicPreferences.getInstance();
        // The default works out to 180 * 86400000 = 15552000000 ms.
        if (preferences.contains("playlist_track_limit_time") || !preferences.contains("preference_playlist_track_limit")) {
            // defaults to 180 days
            return preferences.getLong("playlist_track_limit_time", 180 * 86400000L);
        }
        return 0;
    }

    public static String getTrackLimitSuffix(String positiveSuffix, String defaultSuffix) {
        long limitTime = getTrackLimitTime();
        // Example: with the default window, the suffix gets the current time minus 15552000000 ms
        // appended.
        return limitTime > 0 ? positiveSuffix + (System.currentTimeMillis() - limitTime) : defaultSuffix;
    }

    public static String applyFilter(String sql) {
        return appendLimitClause(sql);
    }

    public static String withTimeLimit(String positiveSuffix, String defaultSuffix) {
        return getTrackLimitSuffix(positiveSuffix, defaultSuffix);
    }
}
