// Stand-in for the game's platform bridge that receives the resource files to download.
package com.raldeto.king;

import android.util.Log;

import java.util.ArrayList;

public class YAPlatform {
    private static ArrayList<String> lastResList;

    public static synchronized void updateResList(ArrayList<String> list) {
        lastResList = new ArrayList<String>(list);
        Log.i("YAPlatform", "updateResList " + lastResList);
    }

    /** A copy of the last list received, or null before any. */
    public static synchronized ArrayList<String> getLastResList() {
        return lastResList;
    }
}
