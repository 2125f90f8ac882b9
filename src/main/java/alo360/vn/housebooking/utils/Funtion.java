package alo360.vn.housebooking.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Helpers every screen shares: the saved user's values, notices and the waiting dialog.
 */
public class Funtion {
    private static final String PREFS = "housebooking";
    private static ProgressDialog progressDialog;

    public static void setDataNote(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    // "" when the key was never saved, so callers can compare with equals.
    public static String getDataNote(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void showNotification(Context context, String title, String message, String button) {
        // A reply that comes back after its screen has closed has no window to show the notice on.
        if (context instanceof Activity && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && ((Activity) context).isDestroyed()))) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void loadDialog(Context context) {
        stopDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void stopDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static boolean soChan(int number) {
        return number % 2 == 0;
    }
}
