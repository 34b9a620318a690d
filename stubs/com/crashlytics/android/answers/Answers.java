// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers), a retired service:
// getInstance() is never null, and logged events go to the device log only.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.mName);
    }
}
