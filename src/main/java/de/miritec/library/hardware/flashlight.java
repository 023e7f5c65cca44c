package de.miritec.library.hardware;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Torch support of the device.
 */
public class flashlight
{
    /**
     * false without a context, since the package manager cannot be asked then.
     */
    public static boolean isFlashSupported( Context context )
    {
        return context != null && context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH );
    }
}
