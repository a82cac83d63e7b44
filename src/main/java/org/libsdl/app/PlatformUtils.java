package org.libsdl.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

public class PlatformUtils {
    /**
     * Non-zero on a large or extra large screen.
     */
    public static int isTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // After masking, LARGE and XLARGE are the only sizes at or above LARGE, so this one test
        // covers both.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }

    /**
     * The application's meta-data value for the key, or "" when it is absent.
     */
    public static String GetMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. toString turns number or boolean
            // values into text.
            if (ai.metaData != null && ai.metaData.get(key) != null)
                return ai.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
