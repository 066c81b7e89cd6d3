/*
 * Wraps the enter-game and level-up requests for callers holding SDK callbacks. A failed
 * enter-game shows a dialog that either retries the request or goes through
 * RalleRo.handleBackAction before reporting exit; a retry that fails shows the dialog again, with
 * no limit on attempts.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.EnterGameCallBack;
import com.rallero.api.GameCallBack;
import com.rallero.api.RalleRo;

public class GameHelper {

    public static void enterGame(final Activity activity, final EnterGameCallBack callback, final boolean retry) {
        // retry only controls the loading dialog: a first call shows none, while retries started
        // from the dialog show one until the result arrives.
        if (retry) {
            LoadingDialog.start(activity);
        }
        GameRequestApi.enterGame(new IRequestListener<String>() {
            @Override
            public void success(String s) {
                if (retry) {
                    LoadingDialog.stop();
                }
                if (callback != null) {
                    callback.success();
                }
                // Purchases are queried only after the callback has been told the player entered
                // the game.
                GoogleProductMgr.getInstance().queryPurchases();
            }

            @Override
            public void failed(int code, String error) {
                if (retry) {
                    LoadingDialog.stop();
                }
                retry(activity, callback, code, error);
            }
        });
    }

    private static void retry(final Activity activity, final EnterGameCallBack callback, int code, String error) {
        final CHAlertDialog dialog = new CHAlertDialog(activity) {
            @Override
            public void handleBackAction() {
            }
        };
        dialog.show();
        dialog.setTitle(ViewUtil.getString(activity, "ch_enter_game_retry_dialog_title"));
        // The server's error text is appended directly to the localized content.
        dialog.setContent(ViewUtil.getString(activity, "ch_enter_game_retry_dialog_content") + error);
        dialog.setOkButton(ViewUtil.getString(activity, "ch_gp_verify_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Passing true makes the retry show a loading dialog; another failure comes back
                // here with a new dialog.
                enterGame(activity, callback, true);
            }
        });
        dialog.setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RalleRo.handleBackAction(activity, new Runnable() {
                    @Override
                    public void run() {
                        // Dismissal and the exit callback happen only inside the Runnable given to
                        // RalleRo.handleBackAction, so until it runs the dialog stays open.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.exit();
                        }
                    }
                });
            }
        });
    }

    public static void levelUp(final GameCallBack callback) {
        GameRequestApi.levelUp(new IRequestListener<String>() {
            @Override
            public void success(String s) {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void failed(int i, String s) {
                // Only the message reaches the caller; the error code is dropped.
                if (callback != null) {
                    callback.failed(s);
                }
            }
        });
    }
}
