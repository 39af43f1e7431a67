/*
 * Builds and shows AlertDialogs on the given activity: a two-button confirm dialog that tells a
 * listener which side was pressed, and a one-button info dialog. Nothing is kept or returned after
 * show.
 */
package com.obmemex.sdklibrary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * System AlertDialogs.
 */
public class SYSDiaLogUtils {

    public interface ConfirmDialogListener {
        /**
         * Each click sets exactly one flag: (true, false) for the left button and (false, true)
         * for the right.
         */
        void onClickButton(boolean isLeft, boolean isRight);
    }

    /**
     * btnA labels the right (positive) button, btnB the left (negative) one. Not cancelable, so
     * only a button closes it.
     */
    public static void showConfirmDialog(Activity activity, String title, String msg, String btnA, String btnB,
                                         final ConfirmDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnA, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is first used here, when a button is pressed, not while the
                        // dialog is built, so a null listener fails only on click.
                        listener.onClickButton(false, true);
                    }
                })
                .setNegativeButton(btnB, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton(true, false);
                    }
                })
                .show();
    }

    /**
     * One button, which only closes the dialog.
     */
    public static void showInfoDialog(Activity activity, String title, String msg, String button, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(button, null)
                .show();
    }
}
