/*
 * Renders a laid-out view into an ARGB bitmap and writes it as a PNG with a timestamped name under
 * the public Pictures directory. It then asks the media scanner to index the file. I/O failures
 * are printed and swallowed, and the caller gets no result either way.
 */
package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Draws the view into a PNG under the public Pictures folder and has the media scanner add it
     * to the gallery.
     */
    public static void savePhoto(Context context, View view) {
        // The view must already be measured and laid out, because a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp keeps successive saves from overwriting each other.
        File file = new File(dir, "QLGAME_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // The scan is requested after the flush. The null MIME types let the scanner go by the
            // file extension, and no completion callback is registered.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            HTLog.i("savePhoto == " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
