/*
 * One past login: email, game name and last time, all as strings.
 */
package com.weldeno.moduel.email;

public class LoginHistory {
    public String email;
    public String gameName;
    public String lastTime;
}
