/*
 * Stand-in for u12b.ueduec.bi, an obfuscated outside class whose code can't be had and whose
 * purpose the code does not show. MainActivity.onCreate calls b before super.onCreate; here it
 * does nothing.
 */
package u12b.ueduec;

import android.content.Context;

public class bi {
    public static void b(Context context) {
    }
}
