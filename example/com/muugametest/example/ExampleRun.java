/*
 * Runs a Robolectric test that reads the MG_AppKey meta-data, starts an SdkServer on it, points
 * the SDK's passport, pay and CDN properties at that server, then drives one host until a login
 * dialog shows. Control passes from run to runGame, runPool or runU8, and each of them blocks in
 * showingDialog. showingDialog and the game path's session check both poll through waitFor.
 * waitFor in turn uses idle, which drains the main looper around a sleep so background work and
 * the callbacks it posts both get a turn. The server is stopped whichever way the host run ends.
 */
package com.muugametest.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.muugametest.server.SdkServer;
import com.raldeto.sdk.MuYouUser;
import com.raldeto.sdk.U8SDK;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolSdkCallBackListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host of the SDK under Robolectric, against the server stand-in.
 * -Dhost=game (default) runs GameActivity, -Dhost=pool the pool framework, -Dhost=u8 the U8 one.
 * It prints each callback and the dialog that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // getApplicationInfo with GET_META_DATA leaves metaData null when the manifest declares
        // none, so this line needs the manifest to carry the key.
        String appKey = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("MG_AppKey");
        SdkServer server = new SdkServer(appKey, 1, new File("target/cdn")).start();
        // HttpConsts and CommonUtil read these properties on each call and fall back to fixed
        // public URLs, so they must be set before any host code runs; "cdn" is appended directly,
        // which leaves the CDN base without a trailing slash as CommonUtil expects.
        System.setProperty("sdk.passport.url", server.getBaseUrl());
        System.setProperty("sdk.pay.url", server.getBaseUrl());
        System.setProperty("sdk.cdn.url", server.getBaseUrl() + "cdn");
        // Only "pool" and "u8" are matched; any other value, as well as none, runs the game host.
        String host = System.getProperty("host", "game");
        System.out.println("host: " + host + ", server stand-in at " + server.getBaseUrl());
        try {
            if ("pool".equals(host)) {
                runPool();
            } else if ("u8".equals(host)) {
                runU8();
            } else {
                runGame();
            }
        } finally {
            // Stopping in finally frees the server even when waitFor throws on a timeout.
            server.stop();
        }
    }

    private void runGame() throws Exception {
        // setup() takes the activity through create, start and resume, so GameActivity.onCreate
        // has already begun SDK init before the dialog is polled for.
        final Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = showingDialog();
        System.out.println("game: tapping the guest entry");
        // The guest button is found by resource name, because the dialog's ids come from the SDK's
        // resources and are looked up through ViewUtil.
        dialog.findViewById(ViewUtil.getIdRs(activity, "ch_dialog_selector_login_guest")).performClick();
        // Done once SdkSession holds a GameInfo whose sdkSessionId, an id the SDK server hands
        // out, is set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GameInfo info = SdkSession.getInstance().getGameInfo();
                return info != null && info.sdkSessionId != null;
            }
        });
        // A last drain so callbacks posted after the session appeared still run and print.
        idle(500);
    }

    private void runPool() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PoolProxyChannel channel = PoolProxyChannel.getInstance();
        channel.setCallBackListener(new PoolSdkCallBackListener() {
            @Override
            public void poolSdkCallBack(int code, String msg) {
                System.out.println("pool: callback " + code + " " + msg);
                // The login is started from inside the callback when it reports code 11, with
                // "custom" as the argument.
                if (code == 11) {
                    channel.login(activity, "custom");
                }
            }
        });
        channel.setLoginListener(new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo info) {
                System.out.println("pool: login success " + info.getUserName());
            }

            @Override
            public void onLoginFailed(String msg) {
                System.out.println("pool: login failed " + msg);
            }
        });
        // The application hook is called before onCreate, mirroring MuYouSDK.initSDK, where
        // appStartUp precedes init.
        channel.applicationStart(activity.getApplication());
        channel.onCreate(activity);
        showingDialog();
    }

    private void runU8() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MuYouSDK takes its activity from U8SDK.getContext(), so the context is set before
        // anything that may reach it.
        U8SDK.getInstance().setContext(activity);
        U8SDK.getInstance().setListener(new U8SDK.Listener() {
            @Override
            public void onInitResult() {
                System.out.println("u8: init success");
            }

            @Override
            public void onLoginResult(String userName, String userId, String token) {
                System.out.println("u8: login success " + userName);
            }

            @Override
            public void onLoginFailed(String msg) {
                System.out.println("u8: login failed " + msg);
            }

            @Override
            public void onSwitchAccount() {
                System.out.println("u8: switch account");
            }

            @Override
            public void onLogout() {
                System.out.println("u8: logout");
            }

            @Override
            public void onExit() {
                System.out.println("u8: exit");
            }
        });
        MuYouUser user = new MuYouUser(activity);
        // Gives pending work three seconds plus two looper drains before login is requested.
        idle(3000);
        user.login();
        showingDialog();
    }

    /** Waits for the SDK's dialog and prints which one shows. */
    private Dialog showingDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Requiring ".login." in the class name means a showing dialog from any other
                // package does not end the wait.
                return dialog != null && dialog.isShowing() && dialog.getClass().getName().contains(".login.");
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("showing: " + dialog.getClass().getSimpleName());
        return dialog;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of idle(20), so at least about 20 seconds of sleeping before giving
        // up; the condition is checked once more after the loop, so success in the last round
        // still passes.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle(20);
        }
        if (!condition.call()) {
            throw new IllegalStateException("the SDK did not get there in time");
        }
    }

    private void idle(long ms) throws InterruptedException {
        // Robolectric runs main-looper tasks only when told to: the first drain runs what is
        // queued, the sleep lets background threads finish and post, and the second drain runs
        // what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
