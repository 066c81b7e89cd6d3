/*
 * Outcome of a game-data call: success, or failure with a message.
 */
package com.rallero.api;

public interface GameCallBack {
    void success();

    void failed(String msg);
}
