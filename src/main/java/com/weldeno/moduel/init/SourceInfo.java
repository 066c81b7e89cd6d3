package com.weldeno.moduel.init;

/**
 * Channel info read from assets/RALLERO/SourceInfo.xml.
 */
public class SourceInfo {
    public String userId;
    public int sourceId;
    public int version;
}
