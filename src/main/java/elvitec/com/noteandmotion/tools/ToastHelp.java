/*
 * Shows a short toast using the application context, so callers need no Context of their own.
 */
package elvitec.com.noteandmotion.tools;

import android.widget.Toast;

import elvitec.com.noteandmotion.global.MyApplication;

public class ToastHelp {

    public static void showMessage(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
