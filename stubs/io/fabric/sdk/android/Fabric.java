// Stand-in for Fabric (io.fabric.sdk.android.Fabric), a retired service: with() accepts the kits
// and starts nothing; no API key is needed and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
