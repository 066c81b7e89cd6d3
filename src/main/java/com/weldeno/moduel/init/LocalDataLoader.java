/*
 * Base async task that holds the activity and the loading steps shared by InitMgr and
 * SwitchAccountMgr. Each step writes its result into the SdkSession singleton: saved users,
 * manifest app id and key, the SourceInfo.xml asset, a MAC address and a device number. The
 * activity serves as the Context for every step. Subclasses choose the order in which the steps
 * run and override the task callbacks.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.XmlUtil;
import com.rallero.api.RalleRoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class LocalDataLoader extends AbstractAsyncTask<Object> {
    private static final String TAG = LocalDataLoader.class.getSimpleName();

    private Activity activity;

    public LocalDataLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both subclasses in this package override this without calling super, so this finishing check
     * is not reached through them.
     */
    @Override
    public void onPostExecute(Object result) {
       if (activity.isFinishing()) {
            return;
        }

    }

    /**
     * 获取本地保存的用户列表
     */
    protected void getUserList() {
        List<LoginUserInfo> listUsers = UserDBHelper.getUserList(getContext());
        SdkSession.getInstance().saveUserList(listUsers);
    }

    protected  void getLongitudeAndLatitude() {
    }


    /**
     * Any exception from the two readers, including their RalleRoException, is only logged here; if
     * meta-data fails, SourceInfo.xml is not read.
     */
    protected void loadDataFromResource() {
        String pkg = getContext().getPackageName();
        try {
            readMetaData(getContext(), pkg);
            readXml(getContext());
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }

    /**
     * 获取设备号，首次生成时上报激活
     */
    protected void getDeviceNo() {
        // An id already in the device file is reused. Only when the file is empty is a new adid
        // obtained, persisted and flagged as new. A null adid becomes "" and is not persisted, so
        // the next run treats it as new again.
        boolean isNewId = false;
        String adid = FileUtil.readDeviceFile(getContext());
        if (TextUtils.isEmpty(adid)) {
            isNewId = true;
            adid = DeviceUtil.getAdid(getContext());
            if (adid != null) {
                FileUtil.saveDeviceFilePath(getContext(), adid);
            } else {
                adid = "";
            }
        }
        SdkSession.getInstance().setAdid(adid);
        // The device number is the MD5 of the adid, so the same stored adid gives the same number
        // on every run. An empty adid is hashed as well.
        String deviceNo = CryptionUtil.encodeMd5(adid);

        SdkSession.getInstance().setDeviceNo(deviceNo);
        if (isNewId) {
            // Activation is reported synchronously and only for a newly obtained id; its result is
            // ignored.
            InitRequestApi.active(deviceNo);
        }
        LogUtil.debugLog(TAG, "deviceNo:" + deviceNo);
    }

    private void readMetaData(Context context, String pkg) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        // The id passes through String.valueOf and then Integer.valueOf, so a missing or
        // non-numeric value throws NumberFormatException. An id of 0 or an empty key throws
        // RalleRoException before anything is stored, leaving app id and key unset. Either
        // exception is only logged by loadDataFromResource.
        int id = Integer.valueOf(String.valueOf(ai.metaData.get(CH_APP_ID)));
        Object keyValue = ai.metaData.get(CH_APP_KEY);
        String key = keyValue == null ? null : String.valueOf(keyValue);
        if(id == 0 || TextUtils.isEmpty(key)) {
            throw new RalleRoException("Should configure AndroidManifest meteData <" + CH_APP_ID
                    + "> and <" + CH_APP_KEY + ">");
        }
        SdkSession.getInstance().setAppKey(key);
        SdkSession.getInstance().setAppId(id);
        LogUtil.debugLog(TAG, "read MeteData," + CH_APP_ID + ":" + id);
    }

    private void readXml(Context context) {
        InputStream inputStream = null;
        try {
            // Opens RALLERO/SourceInfo.xml from the app's assets.
            inputStream = context.getAssets().open(SOURCE_INFO_FILE_NAME);
            SourceInfo entry = XmlUtil.sourceInfodataParser(inputStream);
            // The session receives the parsed entry even when the parser returns null; only the
            // log line is guarded.
            SdkSession.getInstance().setSourceInfoEntry(entry);
            if(entry != null) {
                LogUtil.debugLog(TAG, "read SourceInfo.xml,UserId:" + entry.userId + ", SourceId:" + entry.sourceId + ", Version:" + entry.version);
            }
        } catch (IOException e) {
            // A missing asset surfaces as RalleRoException, which loadDataFromResource logs.
            throw new RalleRoException("Should put resource file(" + SOURCE_INFO_FILE_NAME + ") in asset directory, and check the content!!!");
        } finally {
            // The stream is closed whether parsing succeeded or failed, and errors while closing
            // are ignored.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }
    }

    protected void saveMac() {
        String mac = getMac();
        if(!TextUtils.isEmpty(mac)) {
            SdkSession.getInstance().setMac(mac);
        }
    }



    /**
     * Tries four DeviceUtil sources in order and returns the first non-empty one. It returns null
     * when all four are empty, and saveMac then leaves the session's MAC untouched.
     */
    private String getMac() {
        String mac = DeviceUtil.getMac1(activity);
        if (!TextUtils.isEmpty(mac)){
            return mac;
        }

        mac = DeviceUtil.getMac2();
        if (!TextUtils.isEmpty(mac)){
            return mac;
        }

        mac = DeviceUtil.getMac3();
        if (!TextUtils.isEmpty(mac)){
            return mac;
        }

        mac = DeviceUtil.getMac4();
        if (!TextUtils.isEmpty(mac)){
            return mac;
        }
        return null;
    }


    protected Activity getActivity() {
        return activity;
    }

    /**
     * Returns the activity itself, so every loading step works with an activity context.
     */
    protected Context getContext(){
        return activity;
    }

    private static final String CH_APP_ID = "MG_AppID";
    private static final String CH_APP_KEY = "MG_AppKey";
    private static final String SOURCE_INFO_FILE_NAME = "RALLERO/SourceInfo.xml";
}
