/*
 * Builds camera-capture and crop intents and creates the image files they write into, keeping the
 * resulting URIs and path in static fields shared by all callers. takePhoto creates a file in the
 * public Pictures directory, exposes it as photoURI through FileProvider and starts the camera.
 * getCropIntent then reads photoURI as its input, so it must run after a capture. Every
 * file-creating method overwrites currentPhotoPath, so only the path of the last file created is
 * kept.
 */
package com.wellarel.dxmore.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtil {

    /**
     * Created lazily on the first getInstance call.
     */
    private static PhotoUtil mInstance;
    // 意图的请求码
    public static final int REQUEST_IMAGE_CAPTURE = 3;
    public static final int REQUEST_CAMERA_CAPTURE = 2;
    public static final int CROP_CODE = 19;
    /**
     * photoURI is set by takePhoto and outPutUri by getCropIntent.
     */
    public static Uri photoURI,outPutUri;
    private File photoFile;
    public static String currentPhotoPath;



    public static PhotoUtil getInstance() {
        if (mInstance == null) {
            mInstance = new PhotoUtil();
        }
        return mInstance;
    }

    /**
     * Returns null when no output file can be created.
     */
    public Intent getCropIntent(Context context) {
        // 裁剪
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(photoURI, "image/*");
        // The grant flags let the crop app read the FileProvider content URI in photoURI.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.putExtra("crop", "true");// 可裁剪
        // The cropped image goes to the EXTRA_OUTPUT file rather than being returned inside the
        // result intent.
        cropIntent.putExtra("return-data", false);
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Both branches set outPutUri to a file URI of a new temp file. Only the API 29+ branch
        // also stores that file in photoFile and logs the directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e("TAG", "裁剪公域：：" + context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            try {
                //createImageFile需要读取存储权限和写入存储权限
                photoFile = createImageFile();
            } catch(IOException e) {
                e.printStackTrace();
                // No file to crop into: the caller gets null and tells the user.
                return null;
            }
            outPutUri  = Uri.fromFile(photoFile);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        } else {
            // 或者自定义输出地址（裁剪）
            try {
                outPutUri = Uri.fromFile(createImageFile());
            } catch(IOException e) {
                e.printStackTrace();
                return null;
            }

            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        }

        return cropIntent;
    }
    /**
     *  拍照
     */
    public static void takePhoto(Activity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
           //createImageFile需要读取存储权限和写入存储权限
            File photoFile = createImageFile();
            // The authority must match a FileProvider declared under the package name plus
            // ".fileprovider", or getUriForFile throws.
            photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() +
                    ".fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            activity.startActivityForResult(takePictureIntent, REQUEST_CAMERA_CAPTURE);
        } catch(IOException e) {
            e.printStackTrace();
            // Shown instead of launching the camera when the target file cannot be created.
            ToastUtil.showToast(activity, "获取内容失败，请检查权限是否开启");
        }
    }

    public static File createImageFile() throws IOException {
        // 创建文件名
        String imageFileName = "JPEG-" +FormatUtil.currentFileTimeB();
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // 保存路径
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Inserts a MediaStore record under Pictures and writes placeholder bytes so the entry is not
     * empty. currentPhotoPath and the returned File are the record's file path. RELATIVE_PATH
     * exists only from API 29.
     */
    public static File createImageFileNew(Context context) throws IOException {
        // The prefix ends with "_" before ".jpg" is appended, so the display name ends in "_.jpg".
        String displayNamePrefix = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        String displayName = displayNamePrefix + ".jpg";
        ContentValues values = new ContentValues();
        // 设置内容和路径
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        // 图片空数据拿来填充位置
        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (insertUri != null) {
            // try-with-resources closes the stream even when the path is returned from inside the
            // block.
            try (OutputStream outputStream = resolver.openOutputStream(insertUri)) {
                // 输出流为null时不删除记录，直接抛出异常
                if (outputStream != null) {
                    // 填充一段数据使其不为空
                    outputStream.write("This is an example file.".getBytes());
                    // The DATA column holds the record's filesystem path, which becomes
                    // currentPhotoPath.
                    try (Cursor cursor = resolver.query(insertUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            currentPhotoPath = cursor.getString(0);
                            return new File(currentPhotoPath);
                        }
                    }
                }
            } catch (IOException e) {
                // 写入失败时删除已插入的记录
                e.printStackTrace();
                resolver.delete(insertUri, null, null);
            }
        }
        // Reached when the insert returns null, when the stream is null, when the record has no
        // file path, or after a failed write has deleted the record.
        throw new IOException("Failed to create new MediaStore record.");
    }

}
