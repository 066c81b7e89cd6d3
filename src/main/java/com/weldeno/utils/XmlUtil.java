/*
 * Parses a small XML document into a SourceInfo by walking start tags with a pull parser. Child
 * tags are read only after a SourceInfo tag has been seen. A later SourceInfo tag starts over with
 * a fresh object. Any parse or number error gives null.
 */
package com.weldeno.utils;

import android.util.Xml;

import com.weldeno.moduel.init.SourceInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class XmlUtil {
    private static final String TAG = XmlUtil.class.getSimpleName();

    /**
     * Reads &lt;SourceInfo&gt;&lt;userId/&gt;&lt;sourceId/&gt;&lt;version/&gt;&lt;/SourceInfo&gt;; null when there is
     * no SourceInfo element or the stream cannot be parsed.
     */
    public static SourceInfo sourceInfodataParser(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            SourceInfo info = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                // Text, end tags and other events are skipped; only element names drive the
                // fields.
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("SourceInfo".equals(name)) {
                    info = new SourceInfo();
                } else if (info != null && "userId".equals(name)) {
                    info.userId = parser.nextText().trim();
                } else if (info != null && "sourceId".equals(name)) {
                    // nextText reads the element's text. Non-numeric text throws here, and the
                    // catch turns the whole result into null.
                    info.sourceId = Integer.parseInt(parser.nextText().trim());
                } else if (info != null && "version".equals(name)) {
                    info.version = Integer.parseInt(parser.nextText().trim());
                }
            }
            return info;
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "sourceInfodataParser:" + e.getMessage());
            return null;
        }
    }
}
