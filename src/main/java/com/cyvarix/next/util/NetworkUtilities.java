package com.cyvarix.next.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.data.R;

public class NetworkUtilities {

    /**
     * So darn useful need to access many places this when determining if can
     * refresh anything
     * 
     * @param context
     * @return true if connected or connecting
     */
    public static boolean isOnline(Context context) {
        // A null context gives false. A network that is still connecting also counts as online, so
        // true does not mean requests will get through.
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * This function displays an offline message toast on the screen from target 
     * activity
     * @param a activity we are showing the toast in
     */
    public static void showOfflineToast(final Activity a) {
        // Toasts must be shown from a thread with a Looper, normally the UI thread.
        Toast toast = getOfflineToast(a);
        toast.show();
    }
    
    /**
     * This generates an offline-message toast
     * This method was abstracted out so someone could show this toast when they want to
     * rather than this class just auto-showing it all time on failed update calls etc.
     * 
     * @param context
     */
    public static Toast getOfflineToast(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the toast takes ownership of the view.
        View layout1 = inflater.inflate(R.layout.offline_message, null);

        TextView titleTextView = (TextView) layout1.findViewById(R.id.title_text);
        TextView infoTextView = (TextView) layout1.findViewById(R.id.info_text);

        // OR keeps the existing paint flags. Only the title gets fake bold.
        titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
                | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        titleTextView.setText(context.getResources().getString(R.string.msg_offline));

        infoTextView.setPaintFlags(infoTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        infoTextView.setText(context.getResources().getString(R.string.msg_offline_info));

        Toast toast = new Toast(context);
        // Centered vertically with long duration. The caller decides when to show it.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout1);
        return toast;
	}
    
}
