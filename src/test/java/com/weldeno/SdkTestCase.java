package com.weldeno;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.muugametest.server.SdkServer;
import com.rallero.api.InitCallBack;
import com.rallero.api.RalleRo;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.moduel.login.FbLogic;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the server stand-in on a free loopback port (started once), a fresh activity
 * per test, and helpers that wait for the SDK's asynchronous work and drive its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    public static final String APP_KEY = "e2f1c7a09b3d4d58a6c1f0b7d2e9a4c3";
    /** The shared server's CDN folder; its latest game version is SourceInfo.xml's, so init finds no update. */
    public static final File CDN = new File("target/test-cdn");
    protected static SdkServer server;
    private static int names;

    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = new SdkServer(APP_KEY, 1, CDN).start();
            System.setProperty("sdk.passport.url", server.getBaseUrl());
            System.setProperty("sdk.pay.url", server.getBaseUrl());
            System.setProperty("sdk.cdn.url", server.getBaseUrl() + "cdn");
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() {
        LoadingDialog.stop();
        FbLogic.destroy();
        GoogleProductMgr.getInstance().destroyClient();
        SdkSession.clear();
    }

    /** A user name no test has used yet. */
    protected static String newName() {
        return "user" + System.nanoTime() % 100000 + "_" + (++names) + "@mail.example";
    }

    /** appStartUp and init, as a game starts the SDK; answers init's update flag. */
    protected boolean startSdk() throws Exception {
        RalleRo.appStartUp(activity.getApplication());
        final AtomicReference<Boolean> update = new AtomicReference<>();
        RalleRo.init(activity, RalleRo.PORTRAIT, false, new InitCallBack() {
            @Override
            public void initFinished(boolean u) {
                update.set(u);
            }

            @Override
            public void updateDialogClosed() {
            }
        });
        waitFor(() -> update.get() != null);
        return update.get();
    }

    /** Registers and logs in a new user through the SDK's own request; answers its name. */
    protected String registerNewUser() throws Exception {
        return registerUser(newName());
    }

    protected String registerUser(String name) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        LoginRequestApi.loginRegister(name, CryptionUtil.encodeMd5("secret1"), listener(result));
        waitFor(() -> result.get() != null);
        assertTrue(result.get(), result.get().equals(name));
        return name;
    }

    /** A listener that stores the success value, or "failed:code:msg". */
    protected static <T> IRequestListener<T> listener(final AtomicReference<? super T> result) {
        return new IRequestListener<T>() {
            @Override
            public void success(T t) {
                ((AtomicReference<Object>) result).set(t == null ? "" : t);
            }

            @Override
            public void failed(int code, String msg) {
                ((AtomicReference<Object>) result).set("failed:" + code + ":" + msg);
            }
        };
    }

    /** Runs the main looper until the condition holds, for up to 20 s of real time. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once it is showing and of the given class. */
    protected static <T extends Dialog> T showing(final Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected <T extends View> T view(Dialog dialog, String idName) {
        return (T) dialog.findViewById(ViewUtil.getIdRs(activity, idName));
    }

    protected void click(Dialog dialog, String idName) {
        assertTrue(idName, view(dialog, idName).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Dialog dialog, String idName, String text) {
        ((CHEditText) view(dialog, idName)).setContentText(text);
    }
}
