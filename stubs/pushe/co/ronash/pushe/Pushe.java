/*
 * Stand-in for the Pushe push-notification SDK (co.ronash.pushe), which no package registry
 * serves. It holds only the member the app calls and connects to no push service.
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
