/*
 * Static helpers that move images between file paths, content URIs and Bitmaps, and that shrink
 * Bitmaps. coverToBitmap and bitmapToFile convert between a local file and a Bitmap. getPathByUri
 * turns a media URI into a file path, and saveBitmapToLocal writes a Bitmap in a given format.
 * compressImage lowers JPEG quality until a KB limit is met and then decodes the result with
 * downsampling, using getBitmapMemorySize for its logs. Most methods catch and print exceptions,
 * returning null or leaving the file unwritten.
 */
package com.lanvelor.fnsdk.share.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.welvaren.utils.common.file.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 *
 */
@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /** 大小类型 : B */
    private static final int SIZETYPE_B = 1;
    /** 大小类型 : KB */
    private static final int SIZETYPE_KB = 2;
    /** 大小类型 : MB */
    private static final int SIZETYPE_MB = 3;
    /** 大小类型 : GB */
    private static final int SIZETYPE_GB = 4;

    /** 把本地的图片转化成Bitmap.
     * @param imgPath 本地图片路径
     * @return 图片的Bitmap
     */
    public static Bitmap coverToBitmap(String imgPath){
        // Stays null if opening the file throws or if BitmapFactory cannot decode the bytes.
        Bitmap mBitmap = null;
        try
        {
            FileInputStream mFis = new FileInputStream(imgPath);
            mBitmap = BitmapFactory.decodeStream(mFis);
            mFis.close();
        }
        catch (Exception mE)
        {
            mE.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * 把bitmap 转换成 File.
     * @param bmp  要转换的bitmap
     * @param filepath 文件的存放路径
     * @return 返回转换后的File.
     */
    public static File bitmapToFile(Bitmap bmp,String filepath){
        // Missing parent folders are created first so that opening the output stream does not
        // fail; null is returned on IOException.
        File file = new File(filepath);
        File dir = file.getParentFile();
        if(dir!=null && !dir.exists()){
            dir.mkdirs();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bmp.compress(Bitmap.CompressFormat.JPEG,100,bos);
            bos.flush();
            bos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPathByUri(Activity context, Uri InputUri)
    {
        // Asks the media provider for the DATA column of the first matching row; with no cursor or
        // no row, data stays empty.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(InputUri, proj, null, null, null);
        String data = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndex(proj[0]);
                data = cursor.getString(column_index);
            }
            cursor.close();
        }

        // A null DATA value, or one naming a file that does not exist, falls back to the URI's own
        // path part.
        if(data != null && (new File(data)).exists()) {
            return data;
        } else {
            return InputUri.getPath();
        }

    }

    public static void saveBitmapToLocal(String desPath, Bitmap sBitmap, int quality, Bitmap.CompressFormat format){
        // Returns silently on an empty path or a null Bitmap, so nothing is written.
        if(TextUtils.isEmpty(desPath) || sBitmap == null){
            return;
        }

        try {
            File desFile = new File(desPath);

            if(!desFile.exists()){
                FileUtils.createDirectory(desFile.getPath());
                desFile.createNewFile();
            }

            FileOutputStream desFileos = new FileOutputStream(desFile);
            // A null format falls back to PNG, which Android compresses losslessly and for which
            // it ignores quality.
            if(format != null){
                sBitmap.compress(format, quality, desFileos);
            }else{
                sBitmap.compress(Bitmap.CompressFormat.PNG, quality, desFileos);
            }

            desFileos.flush();
            desFileos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 对图片进行压缩
     * @param bmp 原始 bitmap
     * @param maxSize 压缩后文件的最大大小（KB）
     * @return 压缩后的 bitmap
     */
    public static Bitmap compressImage(Bitmap bmp, int maxSize) {
        // Qualities tried are 100, then 80, 70 … 10, then 9, 8 … 0 one at a time, until the size
        // fits or 0 was tried. Sizes are whole KB by integer division, so 1023 bytes counts as 0 KB.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The loop subtracts before each retry, so starting at 90 makes the first retry 80.
        int options = 90;
        LogUtil.i(TAG,"图片压缩前文件大小：" + baos.toByteArray().length / 1024 + "KB");
        double memorySize = getBitmapMemorySize(bmp, SIZETYPE_MB);
        LogUtil.i(TAG,"图片压缩前内存大小：" + memorySize + "MB");
        // options > 0 ends the loop after quality 0 has been tried, even if the data is still
        // above maxSize.
        while ((baos.toByteArray().length / 1024) > maxSize && options > 0) {
            baos.reset();
            if (options <= 10) {
                options--;
            } else {
                options -= 10;
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            LogUtil.i(TAG,"图片压缩后文件大小：" + baos.toByteArray().length / 1024 + "KB");
            memorySize = getBitmapMemorySize(bmp, SIZETYPE_MB);
            LogUtil.i(TAG,"图片压缩后内存大小：" + memorySize + "MB");
        }
        // The bytes decoded here are those of the last quality that was tried.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;//如果设置了值为true，那么在解码的时候将不会返回图片，仅仅返回图片的宽高。true 是仅仅拿到宽高

        LogUtil.i(TAG,"图片宽度：" + bmp.getWidth() + "，图片高度：" + bmp.getHeight());

        // 数值越高，图片像素越低(系统内部操作)
        opts.inSampleSize = 1;

        // The longer side picks the sample size: for 4000x3000, 4000 is over 3840 but not over
        // 7680, so inSampleSize is 4 and the decoded image is about 1000x750.
        if (bmp.getWidth() > 7680 || bmp.getHeight() > 7680) {
            // 8K
            opts.inSampleSize = 8;
        } else if (bmp.getWidth() > 3840 || bmp.getHeight() > 3840) {
            // 4K
            opts.inSampleSize = 4;
        } else if (bmp.getWidth() > 1920 || bmp.getHeight() > 1920) {
            // 1080p
            opts.inSampleSize = 2;
        }
        LogUtil.i(TAG,"图片尺寸压缩比例：1/" + opts.inSampleSize);
        // The input bitmap is replaced by this decode, which returns null if the bytes cannot be
        // decoded.
        bmp = BitmapFactory.decodeStream(isBm, null, opts);

        LogUtil.i(TAG,"图片处理完成后的文件大小：" + baos.toByteArray().length / 1024 + "KB");
        LogUtil.i(TAG,"图片处理完成后的内存大小：" + memorySize + "MB");
        return bmp;
    }

    /**
     * 获取 bitmap 的内存大小
     * @param bitmap bitmap 未做处理
     * @param sizeType 内存大小模式
     * @return bitmap 的内存大小（单位 B/KB/MB/GB）
     */

    public static double getBitmapMemorySize(Bitmap bitmap, int sizeType) {
        // Counts the bytes allocated for the pixels: a 1920x1080 ARGB_8888 bitmap gives 8,294,400
        // bytes, which is about 7.91 in MB.
        double bitmapSize = bitmap.getAllocationByteCount();
        // Any sizeType other than the four constants skips every case and returns the size in
        // bytes.
        switch (sizeType) {
            case SIZETYPE_B:
                break;
            case SIZETYPE_KB:
                bitmapSize /= 1024;
                break;
            case SIZETYPE_MB:
                bitmapSize /= 1024;
                bitmapSize /= 1024;
                break;
            case SIZETYPE_GB:
                bitmapSize /= 1024;
                bitmapSize /= 1024;
                bitmapSize /= 1024;
                break;
        }
        return bitmapSize;
    }
}
