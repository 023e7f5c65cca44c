package de.miritec.library.common;

import android.content.Intent;
import android.os.Bundle;

public class ActivityTools {

    /**
     * Drops the extras of that same Intent once its activity has handled them. The callers'
     * intents (Report, TrAuf, Map) carry only one-shot extras, so all of them go.
     */
    public static void resetIntentExtras(Intent intent) {
        intent.replaceExtras((Bundle) null);
    }
}
