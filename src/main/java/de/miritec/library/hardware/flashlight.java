package de.miritec.library.hardware;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Torch support of the device.
 */
public class flashlight
{
    /** The application context of the running scanner; asked when the caller passes none. */
    public static Context appContext;

    public static boolean isFlashSupported( Context context )
    {
        if ( context == null )
            context = appContext;
        return context != null && context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH );
    }
}
