// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): only passed to
// Fabric.with; crashes are not reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
