/*
 * Plain holder for an update's URL, its content text and its version code.
 */
package com.weldeno.moduel.update;

public class UpdateEntry {
    public String updateUrl;
    public String updateContent;
    public int versionCode;
}
