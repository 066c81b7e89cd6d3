// Stand-in for the pool framework's role data, filled by the host (callType "1" enter, "2" server, "3" level).
package com.sybevio.app.sdk.framework;

public class PoolRoleInfo {
    private String callType, serverID, serverName, roleID, roleName, roleLevel;

    public String getCallType() { return callType; }

    public void setCallType(String callType) { this.callType = callType; }

    public String getServerID() { return serverID; }

    public void setServerID(String serverID) { this.serverID = serverID; }

    public String getServerName() { return serverName; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getRoleID() { return roleID; }

    public void setRoleID(String roleID) { this.roleID = roleID; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getRoleLevel() { return roleLevel; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
}
