package com.norrenex.lib_ui_base.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies picked files into the app's own storage, where they stay readable after the picker's
 * permission is gone.
 */
public class FileUtil {

    /**
     * Copies the content at uri into the app's files directory under fileName, replacing an
     * earlier copy, and returns the file Uri of the copy.
     *
     * @throws IOException when the content can't be read or the copy can't be written
     */
    public static Uri from(Context context, String fileName, Uri uri) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return Uri.fromFile(file);
    }
}
