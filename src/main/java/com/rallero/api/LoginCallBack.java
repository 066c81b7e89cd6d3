/*
 * Login outcome: user name, id and token, a failure message, or exit.
 */
package com.rallero.api;

public interface LoginCallBack {
    void success(String userName, String userId, String token);

    void failed(String msg);

    void exit();
}
