/*
 * Writes a bitmap as a full-quality JPEG named signImage.jpg in internal storage and returns that
 * file.
 */
package com.draromex.banquan.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static File bitmapConversionFile(Context context, Bitmap bitmap) {
        // Every call uses the same name, so each new image overwrites the last one.
        File file = new File(context.getFilesDir(), "signImage.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // On a write error the file is still returned and may be empty or partial.
            e.printStackTrace();
        }
        return file;
    }
}
