/*
 * Checks that UpdateUtil reads a version's manifest from the CDN directory and publishes which
 * files must be downloaded. The manifest maps paths to version numbers, and each expected list
 * entry has the form "version/path".
 */
package com.raldeto.util;

import com.raldeto.king.YAPlatform;
import com.weldeno.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UpdateUtilTest extends SdkTestCase {

    @Test
    public void checkUpdateListsTheFilesToDownload() throws Exception {
        cdnFile(7, "{\"res/a.png\":5,\"res/b.png\":3,\"res/c.png\":6,\"resource/db/d.db\":2,"
                + "\"resource/sound/e.mp3\":1,\"resource/config/f.json\":9}");
        ArrayList<String> before = YAPlatform.getLastResList();
        // Entries matching the two given "version/path" strings are left out of both lists. The db
        // and sound files go to soundAndDbList instead of the res list.
        UpdateUtil.checkUpdate(3, 7, "9/resource/config/f.json", "6/res/c.png");
        // The check replaces the published res list with a new object, so a change of identity
        // marks that it has finished.
        waitFor(() -> YAPlatform.getLastResList() != before);
        assertEquals(Arrays.asList("5/res/a.png"), YAPlatform.getLastResList());
        assertEquals(Arrays.asList("2/resource/db/d.db", "1/resource/sound/e.mp3"), UpdateUtil.soundAndDbList);

        // The manifest gives h.png a non-numeric version. The check is expected to log about it
        // and leave the published list as the same object.
        cdnFile(8, "{\"res/a.png\":9,\"res/h.png\":\"new\"}");
        ArrayList<String> last = YAPlatform.getLastResList();
        UpdateUtil.checkUpdate(3, 8, "", "");
        waitFor(() -> ShadowLog.getLogsForTag(CommonUtil.GAME_TAG).stream()
                .anyMatch(l -> l.msg.contains("res/h.png") && !l.msg.startsWith("Latest")));
        assertSame(last, YAPlatform.getLastResList());
    }

    private static void cdnFile(int version, String json) throws Exception {
        File dir = new File(CDN, String.valueOf(version));
        dir.mkdirs();
        // Writes CDN/<version>/<version>.json, the manifest that checkUpdate is given the version
        // for.
        Files.write(new File(dir, version + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
