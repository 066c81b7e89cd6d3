// Stand-in for the U8 framework's role data submitted by the game.
package com.raldeto.sdk;

public class UserExtraData {
    public static final int TYPE_SELECT_SERVER = 1;
    public static final int TYPE_ENTER_GAME = 2;
    public static final int TYPE_LEVEL_UP = 3;

    private int dataType;
    private String serverID, serverName, roleID, roleName, roleLevel;

    public int getDataType() { return dataType; }

    public void setDataType(int dataType) { this.dataType = dataType; }

    public String getServerID() { return serverID; }

    public void setServerID(String serverID) { this.serverID = serverID; }

    public String getServerName() { return serverName; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getRoleID() { return roleID; }

    public void setRoleID(String roleID) { this.roleID = roleID; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    /** The level as text; it must parse as an int. */
    public String getRoleLevel() { return roleLevel; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
}
