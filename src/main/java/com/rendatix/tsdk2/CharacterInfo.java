/*
 * Mutable holder for a player's game character: the server it is on, its in-game uid and nickname,
 * and its level. The fields are package-private, so code in this package may read them directly
 * instead of through the getters.
 */
package com.rendatix.tsdk2;

/**
 * 角色信息
 */
public class CharacterInfo {
    String serverId;
    String serverName;

    String gameUid;
    String gameNickname;
    /**
     * Plain int with no range check; setGameLevel stores any value it is given.
     */
    int gameLevel;

    public CharacterInfo(String serverId, String serverName, String gameUid,
                         String gameNickname, int gameLevel) {
        this.serverId = serverId;
        this.serverName = serverName;

        this.gameUid = gameUid;
        this.gameNickname = gameNickname;
        this.gameLevel = gameLevel;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(int gameLevel) {
        this.gameLevel = gameLevel;
    }

    public String getGameNickname() {
        return gameNickname;
    }

    public void setGameNickname(String gameNickname) {
        this.gameNickname = gameNickname;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
