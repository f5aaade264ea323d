/*
 * Tracking contract for reporting a character's game data and recording named events.
 */
package com.rendatix.tsdk2;

import java.util.Map;

public interface ITrack {
    void reportGameData(String serverId, String serverName, String gameUid, String gameNickname, int gameLevel);

    /**
     * track event
     */
    void trackEvent(String eventId, Map data);
}
