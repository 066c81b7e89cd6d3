/*
 * Acts as a game host for the SDK: onCreate starts the SDK and chains init, then login, then
 * enterGame through their callbacks. Every outcome is printed, and it is those printed lines that
 * ExampleRun's output shows. Back presses and activity results are handed to RalleRo, and the
 * activity finishes only when the SDK runs the supplied action or enterGame reports exit.
 */
package com.muugametest.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallero.api.EnterGameCallBack;
import com.rallero.api.InitCallBack;
import com.rallero.api.LoginCallBack;
import com.rallero.api.RalleRo;

/**
 * The game's part: the activity of a game that uses the SDK. It starts the SDK, logs in once init
 * has finished, enters the game after a login and hands activity results and the back key on.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start-up runs before init, in the same order as MuYouSDK.initSDK.
        RalleRo.appStartUp(getApplication());
        RalleRo.init(this, RalleRo.PORTRAIT, false, new InitCallBack() {
            @Override
            public void initFinished(boolean update) {
                System.out.println("game: initFinished(update=" + update + ")");
                // When update is true, login waits for updateDialogClosed, so either path calls
                // login exactly once.
                if (!update) {
                    login();
                }
            }

            @Override
            public void updateDialogClosed() {
                System.out.println("game: updateDialogClosed");
                login();
            }
        });
    }

    private void login() {
        // The trailing true is the auto-login flag (MuYouSDK passes isAutoLogin in that slot), so
        // this host always requests auto login.
        RalleRo.login(this, new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                System.out.println("game: login success " + userName + " / " + userId);
                enterGame();
            }

            @Override
            public void failed(String msg) {
                System.out.println("game: login failed " + msg);
            }

            @Override
            public void exit() {
                System.out.println("game: login exit");
            }
        }, true);
    }

    private void enterGame() {
        // Fixed server id "1", server name "S1", role id "1001", role name "Hero" and level 1.
        RalleRo.enterGame(this, "1", "S1", "1001", "Hero", 1, new EnterGameCallBack() {
            @Override
            public void success() {
                System.out.println("game: enterGame success");
            }

            @Override
            public void exit() {
                System.out.println("game: enterGame exit");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Note the argument order: data comes before the request and result codes.
        RalleRo.handleActivityResult(this, data, requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // finish runs only if the SDK invokes the runnable.
        RalleRo.handleBackAction(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
