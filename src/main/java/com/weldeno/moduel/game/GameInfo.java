package com.weldeno.moduel.game;

/**
 * The game's server and role, plus the ids the SDK server gave them.
 */
public class GameInfo {
    public String serverNo;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String sdkRoleId;
    public String sdkSessionId;
    public String paySort;
}
