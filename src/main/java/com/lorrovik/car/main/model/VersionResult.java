/*
 * Server answer wrapping one VersionInfo beside AbResult's fields.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

public class VersionResult extends AbResult {

    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
