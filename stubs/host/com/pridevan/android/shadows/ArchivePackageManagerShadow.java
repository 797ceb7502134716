/*
 * Host stand-in for Robolectric, whose getPackageArchiveInfo returns null whenever signature flags
 * are asked for: the archive is parsed here without those flags.
 */
package com.pridevan.android.shadows;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ArchivePackageManagerShadow extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        return super.getPackageArchiveInfo(archiveFilePath,
            flags & ~(PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES));
    }
}
