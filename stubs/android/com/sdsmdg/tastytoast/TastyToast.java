// Stand-in for the TastyToast library (com.sdsmdg:tastytoast), which no registry serves here:
// a small replacement with only the members the app calls. It shows the message as a plain
// android.widget.Toast; the toast type has no styling of its own.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int ERROR = 1;

    /** Shows the message for the given length and returns the shown toast. */
    public static Toast makeText(Context context, String message, int length, int type) {
        Toast toast = Toast.makeText(context, message, length);
        toast.show();
        return toast;
    }
}
