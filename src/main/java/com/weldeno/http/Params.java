/*
 * Collects one HTTP request's URL, timeout and string parameters in a single map so later steps
 * such as signing can read them together. The constructor snapshots SdkSession and writes the base
 * keys, then callers add groups of keys with the set* methods before the sender reads getData().
 * Every value passes through setKV, which stores null or empty as "", and a key written twice
 * keeps the later value, so setPlatformId replaces the default "pf" and setServerId and
 * setGameInfo both write "si".
 */
package com.weldeno.http;

import android.text.TextUtils;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.init.InitRequestApi;
import com.weldeno.moduel.init.SourceInfo;
import com.weldeno.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起http请求的参数对象，将参数放入map中，方便类似签名等相关操作
 */
public class Params {
    /**
     * Used as-is unless setTimeOut overrides it; read back through getTimeOut.
     */
    private int timeOut = 15000;
    private String url;
    private Map<String, String> dataMap;
    private SdkSession session;

    public Params() {
        dataMap = new HashMap<>();
        // Captured once here and used by most setters, while setLocalId, setServerId and
        // setGameInfo call SdkSession.getInstance() again, so after SdkSession.clear() the two can
        // differ.
        session = SdkSession.getInstance();
        // Runs in the constructor, so "ts" records when this object was built, not when the
        // request is sent.
        setDefault();
    }

    /* ---两种参数设置 请求连接与超时时间，不设置时一般使用默认值--- */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 将请求连接设置为账号的http地址 ，不需要填写 http + 域名
     */
    public void setPassportUrl(String url) {
        // The prefix is joined by plain concatenation, so pass only the path; this replaces any
        // URL set earlier, as setUrl and setPayUrl do.
        this.url = HttpConsts.getPassportUrl() + url;
    }

    /**
     * 将请求连接设置为支付的http地址， 不需要填写 http + 域名
     */
    public void setPayUrl(String url) {
        this.url = HttpConsts.getPayUrl() + url;
    }

    public void setKV(String key, String value) {
        // TextUtils.isEmpty treats null as empty, so the map never holds a null value, e.g.
        // setKV("lng", null) stores "".
        dataMap.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void setKV(String key, int value) {
        setKV(key, String.valueOf(value));
    }

    public void setKV(String key, long value) {
        setKV(key, String.valueOf(value));
    }

    public void setKV(String key, float value) {
        setKV(key, String.valueOf(value));
    }

    /* --- 基础参数--- */
    private void setDefault() {
        setKV("pf", 1);
        setKV("g", session.getGameId());
        setKV("v", session.getSdkVersion());
        setKV("ts", DeviceUtil.getUnixTimestamp());
        SourceInfo info = session.getSourceInfoEntry();
        // Without channel info "cu" is the literal "0" rather than "".
        if (info != null) {
            setKV("cu", info.userId);
        } else {
            setKV("cu", "0");
        }
        setKV("ln", "vi");
    }

    /* --- 用户相关--- */
    /*
     * t（token）
     * ui（当前登录用户id）
     **/
    public void setTokenID() {
        setKV("t", session.getToken());
        setKV("ui", session.getCurrentUserId());
    }

    /**
     * dn （设备号）
     */
    public void setDeviceNo() {
        setKV("dn", session.getDeviceNo());
    }

    /**
     * pf （平台id）
     */
    public void setPlatformId() {
        setKV("pf", session.getPlatformId());
    }

    /* --- 一些设备信息--- */
    /*
     * lng(longitude，经度)
     * lat(latitude，纬度)
     * la(当前城市)
     */
    public void setLongLatitude() {
        String lng = null, lat = null;
        String[] lnglat = InitRequestApi.getLocation(session.getAppContext());
        // Needs at least two elements; a null or one-element array leaves lng and lat null, which
        // setKV stores as "".
        if (lnglat != null && lnglat.length > 1) {
            lng = lnglat[0];
            lat = lnglat[1];
        }
        setKV("lng", lng);
        setKV("lat", lat);
        setKV("la", InitRequestApi.getCity(session.getAppContext()));
    }

    /**
     * i (adid)
     * ssn (sim序列号，固定为空)
     * ai (android id，固定为空)
     */
    public void setLocalId() {
        String adid = null, ssn = null, ai = null;
        // ssn and ai always end up "", and a null adid is stored as "" as well.
        try {
            adid = SdkSession.getInstance().getAdid();
            ssn = "";
            ai = "";
        } catch (Exception e) {
        }

        setKV("i", adid);
        setKV("ssn", ssn);
        setKV("ai", ai);
    }

    /**
     * 服务器id
     */
    public void setServerId() {
        String serverId = null;
        GameInfo entry = SdkSession.getInstance().getGameInfo();
        if (entry != null) {
            serverId = entry.serverId;
        }
        // With no game info or a null serverId this writes "0", never "".
        setKV("si", serverId == null ? "0" : serverId);
    }

    /* --- cp游戏相关--- */
    public void setGameInfo() {
        String serverId = null, cpSId = null, cpSName = null, cpRoleId = null;
        String roleName = null, roleLevel = null, sdkRoleId = null, sdkSessionId = null;

        GameInfo entry = SdkSession.getInstance().getGameInfo();
        if (entry != null) {
            cpSId = entry.serverNo;
            cpSName = entry.serverName;
            cpRoleId = entry.roleId;
            roleName = entry.roleName;
            roleLevel = entry.roleLevel;
            serverId = entry.serverId;
            sdkRoleId = entry.sdkRoleId;
            sdkSessionId = entry.sdkSessionId;
        }
        // Missing game info or null fields are stored as "", except "si", which falls back to "0"
        // and overwrites any value from setServerId.
        setKV("ps", cpSId);
        setKV("pn", cpSName);
        setKV("cr", cpRoleId);
        setKV("rn", roleName);
        setKV("rl", roleLevel);
        setKV("ri", sdkRoleId);
        setKV("si", serverId == null ? "0" : serverId);
        setKV("ssid", sdkSessionId);
    }

    /**
     * 渠道相关的渠道号和版本号, 并不是所有用到都用
     */
    public void setSourceInfo(boolean setSourceId, boolean setGv) {
        String gv = null;
        // With no channel entry, "sid" is 0 and "gv" is "0"; the two flags decide whether each key
        // is written at all.
        int sourceId = 0;
        SourceInfo entry = session.getSourceInfoEntry();
        if (entry != null) {
            gv = String.valueOf(entry.version);
            sourceId = entry.sourceId;
        }
        if (setSourceId) {
            setKV("sid", sourceId);
        }
        if (setGv) {
            setKV("gv", gv == null ? "0" : gv);
        }
    }

    public void clearSn() {
        // Removing an absent "sn" key has no effect.
        dataMap.remove("sn");
    }

    public Map<String, String> getData() {
        // Returns the live map, not a copy, so changes made through it alter this request's
        // parameters.
        return dataMap;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getUrl() {
        return url;
    }
}
