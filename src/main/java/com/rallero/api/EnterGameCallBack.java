/*
 * Entering-game outcome: success, or exit; GameActivity finishes on exit.
 */
package com.rallero.api;

public interface EnterGameCallBack {
    void success();

    void exit();
}
