/*
 * Works out which resource files need downloading for a new version. checkUpdate first clears the
 * shared soundAndDbList. requestVersionData then fetches that version's JSON manifest, which maps
 * each file path to its resource version, from the CDN on a new thread, and the listener parses
 * it. Config, db and sound files go into soundAndDbList whenever downloadContent lacks their URL.
 * Other files go into a local list only when their version is newer than nativeVersion and
 * mustDownloadContent lacks them, and that list is then handed to YAPlatform.updateResList.
 */
package com.raldeto.util;

import android.util.Log;

import com.raldeto.king.YAPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
    /**
     * This list may still be filling after checkUpdate returns, because the request runs on a new
     * thread.
     */
    public static ArrayList<String> soundAndDbList = new ArrayList<>();

    public static void checkUpdate(final int nativeVersion, final int version, final String downloadContent, final String mustDownloadContent) {
        Log.i(CommonUtil.GAME_TAG, String.format("checkUpdate: nativeVersion=%s version=%s", nativeVersion, version));

        soundAndDbList.clear();

        final ArrayList<String> allResList = new ArrayList<String>();//所有最新资源文件
        final ArrayList<String> updateResList = new ArrayList<String>();//最新需要更新的资源文件
        requestVersionData(version, new HttpUtil.HttpListener() {
            @Override
            public void onListener(String dataStr) {
                Log.i(CommonUtil.GAME_TAG, String.format("Latest version %d data:%s", version, dataStr));
                //解析版本数据，查询需要更新文件列表
                try {
                    JSONObject dataJsonObj = new JSONObject(dataStr);

                    Iterator<String> keys = dataJsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        int resVersion = dataJsonObj.getInt(key);

                        boolean isSoundAndDBFile = false;
                        // A key counts as config, db or sound if any of those three folder paths
                        // appears anywhere in it.
                        if (key.indexOf("resource/config") >= 0 || key.indexOf("resource/db") >= 0 || key.indexOf("resource/sound") >= 0) {
                            isSoundAndDBFile = true;
                        }

                        // The URL is version then path, so version 12 with key resource/db/a.db
                        // gives 12/resource/db/a.db.
                        String finalUrl = String.format("%s/%s", resVersion, key);

                        allResList.add(key);

                        // Config, db and sound files skip the nativeVersion check and are queued
                        // whenever downloadContent lacks their URL.
                        if (isSoundAndDBFile) {
                            if (!containsUrl(downloadContent, finalUrl)) {
                                soundAndDbList.add(finalUrl);
                            }
                        } else if (resVersion > nativeVersion) {
                            if (!containsUrl(mustDownloadContent, finalUrl)) {
                                updateResList.add(finalUrl);
                            }
                        }
                    }

                    //更新资源
                    YAPlatform.updateResList(updateResList);
                } catch (JSONException e) {
                    // A malformed manifest aborts parsing, so updateResList is not called and
                    // soundAndDbList keeps only the entries read so far.
                    Log.i(CommonUtil.GAME_TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Whether content holds the URL with no digit before it, so "12/a.db" does not count as "2/a.db".
     */
    private static boolean containsUrl(String content, String url) {
        // Pattern.quote makes the dots and slashes in the URL match literally. Content must not be
        // null, or the matcher throws.
        return Pattern.compile("(?<!\\d)" + Pattern.quote(url)).matcher(content).find();
    }

    //请求最新版本资源数据
    private static void requestVersionData(final int latestVersion, final HttpUtil.HttpListener listener) {
        // The request runs off the calling thread, so checkUpdate returns before any manifest
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The manifest sits under its version folder, so version 12 gives CDN
                // root/12/12.json.
                String versionCdnUrl = String.format("%s/%s/%s.json", CommonUtil.getCdnUrl(), latestVersion, latestVersion);
                HttpUtil.reqHttp(versionCdnUrl, listener);
            }
        }).start();
    }
}
