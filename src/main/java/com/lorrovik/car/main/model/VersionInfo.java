/*
 * Getter-only version record. versionNum is a string, so comparing it with the installed version
 * is left to the caller.
 */
package com.lorrovik.car.main.model;

/**
 * The newest app version: its number, what changed, and the download url.
 */
public class VersionInfo {

    private String versionNum;
    private String description;
    private String url;

    public String getVersionNum() {
        return versionNum;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
