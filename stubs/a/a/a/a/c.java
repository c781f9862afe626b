package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-report SDK's start, under the name the app calls it by. There is no
 * report server, so it starts nothing, and it never throws.
 */
public class c {

    public static void a(Context context, Object... kits) {
    }
}
