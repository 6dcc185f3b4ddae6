/*
 * Shows short text messages through one reused Toast that uses a custom layout. Each public method
 * routes through buildToast, which inflates the view once, then sets the text and duration and
 * returns the toast for show().
 */
package cn.sybedor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.e.R;

/**
 * A toast helper class
 * 
 */
public class ToastHelper {

    private Toast toast;
    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    /**
     * The Toast and its inflated view are created only on the first call. Later calls reuse them
     * and change only the text and duration, so the toast instance never changes.
     */
    private Toast buildToast(Context context, String text, int duration) {
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = layoutInflater.inflate(
                    R.layout.toast_content_view, null);
            toast.setView(toastView);
        }
        // The view is looked up on every call. The inflated layout must contain R.id.message, or
        // setText fails with a NullPointerException.
        TextView textView = (TextView) toast.getView().findViewById(
                R.id.message);
        textView.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public void showNetworkUnavailableToast() {
        buildToast(context, context.getString(R.string.network_unavailable),
                Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        buildToast(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text, int duration) {
        buildToast(context, text, duration).show();
    }

    public void showSdcardInvalidToast() {
        buildToast(context, context.getString(R.string.sdcard_invalid),
                Toast.LENGTH_SHORT).show();
    }

}
