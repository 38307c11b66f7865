// Stand-in for the LitePal ORM's entry point: only records the context it was given.
package org.litepal;

import android.content.Context;
import android.util.Log;

public final class LitePal {
    private static Context context;

    private LitePal() {
    }

    public static void initialize(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
        Log.d("LitePal", "initialize");
    }
}
