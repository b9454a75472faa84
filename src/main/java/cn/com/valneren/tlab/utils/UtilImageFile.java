/*
 * Writes a Bitmap as a PNG into a subfolder of the application cache path, creating the folders as
 * needed.
 */
package cn.com.valneren.tlab.utils;

import android.graphics.Bitmap;

import cn.com.valneren.tlab.ui.main.AeonApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地实现图片保存
 */
public class UtilImageFile {
    /**
     * The leading and trailing slashes let this segment sit between CACHE_PATH and strFilePath
     * when the folder path is built.
     */
    private static final String IMAGE_PATH = "/cn.com.valneren.tlab/";

    /**
     * With strFilePath "a", the file goes to CACHE_PATH/cn.com.valneren.tlab/a/strFileName. Write
     * errors are logged, not thrown.
     */
    public static void saveImageFile(Bitmap bitmap, String strFilePath, String strFileName) {
        File destDir = new File(AeonApplication.CACHE_PATH, IMAGE_PATH + strFilePath);
        if (!destDir.exists())
            destDir.mkdirs();
        if (destDir != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(destDir.getAbsolutePath() + "/" + strFileName);
                // PNG is lossless, so the quality value of 100 has no effect. An existing file
                // with the same name is overwritten, and the stream is closed in the finally block
                // on every path.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                UtilLog.e(e.getMessage());
            } catch (IOException e) {
                UtilLog.e(e.getMessage());
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    UtilLog.e(e.getMessage());
                }
            }
        }
    }
}
