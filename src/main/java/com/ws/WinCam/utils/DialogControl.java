/*
 * Static helpers build, show and close the app's modal progress and prompt dialogs. Each dialog is
 * held in a static field, so a later call can update or close it without a reference. Three slots
 * are shared: loading and connecting use one AlertDialog, the two download variants share another
 * plus its progress bar and percentage text, and the two prompt styles share one Dialog. A show
 * call returns early while its slot's dialog is still showing, so each slot holds at most one
 * visible dialog, and the matching dismiss clears the slot. All of these touch views, so they
 * belong on the UI thread.
 */
package com.ws.WinCam.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ws.WinCam.R;

public class DialogControl {
    /**
     * Slot shared by loadingShow and connectingShow. Either dismiss method closes whichever of the
     * two is open.
     */
    private static AlertDialog alertDialogLoading;
    private static AlertDialog alertDialogDownload;
    /**
     * Set only while a download dialog built by downloadShow or download2Show is open. The update
     * methods use its null check to skip calls made after dismissal.
     */
    private static ProgressBar progressBarDownload;
    private static TextView tv_cur_progress;
    /**
     * Slot for the prompt dialogs of wirelessShow and style2Show.
     */
    private static Dialog dialog;
    private static Button btn_cancel;

    public static AlertDialog loadingShow(Context mContext) {
        if (mContext == null) {
            return null;
        }
        // A loading or connecting dialog that is already visible is returned as it is. Calling
        // loadingShow while the connecting dialog is up therefore yields the connecting dialog,
        // not a new spinner.
        if (alertDialogLoading != null && alertDialogLoading.isShowing()) {
            return alertDialogLoading;
        }

        alertDialogLoading = new AlertDialog.Builder(mContext, R.style.CustomProgressDialog).create();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_progressbar, null);
        // Zero view spacing lets the inflated layout fill the dialog frame.
        alertDialogLoading.setView(view, 0, 0, 0, 0);
        // Only outside touches are blocked; the back key can still cancel. That leaves the field
        // set but not showing, so the next show call builds a fresh dialog in its place.
        alertDialogLoading.setCanceledOnTouchOutside(false);
        Sysutils.HideNavigationBar(view);
        alertDialogLoading.show();

        return alertDialogLoading;
    }

    public static void loadingDismiss() {

        // Logging the showing state tells a dialog already cancelled by back apart from one closed
        // here. The field is cleared either way.
        if (alertDialogLoading != null) {
            Log.d("DialogControl", "LoadingDismiss [" + alertDialogLoading.isShowing() + "]");
            if (alertDialogLoading.isShowing()) {
                alertDialogLoading.dismiss();
            }
            alertDialogLoading = null;
        }
    }

    public static AlertDialog downloadShow(Context mContext) {
        if (mContext == null) {
            return null;
        }
        if (alertDialogDownload != null && alertDialogDownload.isShowing()) {
            return alertDialogDownload;
        }

        alertDialogDownload = new AlertDialog.Builder(mContext, R.style.CustomProgressDialog).create();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_progressbar_download, null);
        alertDialogDownload.setView(view, 0, 0, 0, 0);
        alertDialogDownload.setCanceledOnTouchOutside(false);
        Sysutils.HideNavigationBar(view);
        progressBarDownload = (ProgressBar) view.findViewById(R.id.progressBarDownload);
        tv_cur_progress = (TextView) view.findViewById(R.id.tv_cur_progress);
        // The bar and label are freshly inflated, so they are reset to zero before any
        // downloadUpdate arrives.
        progressBarDownload.setProgress(0);
        tv_cur_progress.setText("0 ");
        alertDialogDownload.show();

        return alertDialogDownload;
    }

    /**
     * value is written straight to the bar and the label, so it should fall within the bar's range
     * from the layout. For example, 37 shows as bar 37 and text "37 ".
     */
    public static void downloadUpdate(int value) {
        if (progressBarDownload != null) {
            progressBarDownload.setProgress(value);
            tv_cur_progress.setText(value + " ");
        }
    }

    public static void downloadDismiss() {
        if (alertDialogDownload != null) {
            // Clearing the bar and label references turns later update calls into no-ops.
            alertDialogDownload.dismiss();
            alertDialogDownload = null;
            progressBarDownload = null;
            tv_cur_progress = null;
        }
    }

    /**
     * Uses the same slot as downloadShow, with a second style and a layout that adds the file name
     * and a cancel text wired to listener. The cancel text only invokes listener; nothing here
     * closes the dialog on that click.
     */
    public static AlertDialog download2Show(Context mContext, String filename, String cancel, View.OnClickListener listener) {
        if (mContext == null) {
            return null;
        }
        if (alertDialogDownload != null && alertDialogDownload.isShowing()) {
            return alertDialogDownload;
        }

        alertDialogDownload = new AlertDialog.Builder(mContext, R.style.CustomProgressDialog2).create();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_progressbar_download_2, null);
        alertDialogDownload.setView(view, 0, 0, 0, 0);
        alertDialogDownload.setCanceledOnTouchOutside(false);
        Sysutils.HideNavigationBar(view);
        progressBarDownload = (ProgressBar) view.findViewById(R.id.progressBarDownload);
        tv_cur_progress = (TextView) view.findViewById(R.id.tv_cur_progress);
        progressBarDownload.setProgress(0);
        tv_cur_progress.setText("0 ");
        TextView tv_file = (TextView) view.findViewById(R.id.tv_file);
        tv_file.setText(filename);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setText(cancel);
        tvCancel.setOnClickListener(listener);
        alertDialogDownload.show();

        return alertDialogDownload;
    }

    /**
     * The bar gets the integer part of the percentage while the label keeps two decimals: 42.567
     * becomes progress 42 and text "42.57%". String.format uses the default locale, so the decimal
     * separator follows the device settings.
     */
    public static void download2Update(float value) {
        if (progressBarDownload != null) {
            progressBarDownload.setProgress((int) (value / (float) 1));
            tv_cur_progress.setText(String.format("%3.2f%%",value));
        }
    }

    public static void download2Dismiss() {
        // Does the same as downloadDismiss on the shared slot, so either method closes whichever
        // download dialog is open.
        if (alertDialogDownload != null) {
            alertDialogDownload.dismiss();
            alertDialogDownload = null;
            progressBarDownload = null;
            tv_cur_progress = null;
        }
    }

    public static AlertDialog connectingShow(Context mContext) {
        if (mContext == null) {
            return null;
        }
        // Shares the loading slot, so a loading spinner already showing is returned instead of the
        // connecting layout.
        if (alertDialogLoading != null && alertDialogLoading.isShowing()) {
            return alertDialogLoading;
        }

        alertDialogLoading = new AlertDialog.Builder(mContext, R.style.CustomProgressDialog).create();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_connecting_device, null);
        alertDialogLoading.setView(view, 0, 0, 0, 0);
        alertDialogLoading.setCanceledOnTouchOutside(false);
        Sysutils.HideNavigationBar(view);
        alertDialogLoading.show();

        return alertDialogLoading;
    }

    public static void connectingDismiss() {
        if (alertDialogLoading != null) {
            // Unlike loadingDismiss, dismiss is called whatever the showing state, with no log.
            alertDialogLoading.dismiss();
            alertDialogLoading = null;
        }
    }

    public static void wirelessShow(Context mContext, String text, String btn_left, View.OnClickListener listener_left
            , String btn_right, View.OnClickListener listener_right) {
        if (mContext == null) {
            return;
        }

        // A prompt already open keeps its text and listeners. The new arguments are dropped, and
        // nothing tells the caller.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.item_dialog_style1_white);
        dialog.setCanceledOnTouchOutside(false);
        // Neither button closes the dialog by itself. Closing happens only through wirelessDismiss
        // or style2Dismiss, which share this slot.
        dialog.show();
        // Removes the default window background, so only the layout itself draws.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Sysutils.HideNavigationBar(dialog.getWindow().getDecorView());
        TextView tv = (TextView) dialog.findViewById(R.id.tv_content);
        tv.setText(text);
        TextView tvLeft = (TextView) dialog.findViewById(R.id.iv_left);
        tvLeft.setText(btn_left);
        tvLeft.setOnClickListener(listener_left);
        TextView tvRight = (TextView) dialog.findViewById(R.id.iv_right);
        tvRight.setText(btn_right);
        tvRight.setOnClickListener(listener_right);
    }

    public static void wirelessDismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void style2Show(Context mContext, String text, String btn_link, View.OnClickListener btn_link_listener
            , boolean value, CompoundButton.OnCheckedChangeListener tbtn_listener) {
        if (mContext == null) {
            return;
        }

        // Shares the slot with wirelessShow, so an open wireless prompt blocks this one too.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.item_dialog_style2_white);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Sysutils.HideNavigationBar(dialog.getWindow().getDecorView());
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(text);
        TextView tv_btn = (TextView) dialog.findViewById(R.id.iv_btn);
        tv_btn.setText(btn_link);
        tv_btn.setOnClickListener(btn_link_listener);
        ToggleButton tbtn = (ToggleButton) dialog.findViewById(R.id.tbtn);
        // The initial state is set before the listener is attached, so setting value does not fire
        // tbtn_listener.
        tbtn.setChecked(value);
        tbtn.setOnCheckedChangeListener(tbtn_listener);
    }

    public static void style2Dismiss() {
        if (dialog != null) {
            // Identical to wirelessDismiss; both clear the shared prompt slot.
            dialog.dismiss();
            dialog = null;
        }
    }
}
