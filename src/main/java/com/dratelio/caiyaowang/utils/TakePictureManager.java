package com.dratelio.caiyaowang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a picture for an activity from the camera or the album through the system's intents, crops
 * it when setTailor was called, and hands the file to the callback. The activity passes its
 * onActivityResult and onRequestPermissionsResult on to attachToActivityForResult and
 * onRequestPermissionsResult. Pictures are files in the app's files/pictures folder, lent to the
 * camera and the cropper as content Uris of the manifest's FileProvider (authority
 * PACKAGE.fileprovider, paths res/xml/picture_paths.xml); the callback gets file Uris.
 */
public class TakePictureManager {

    public interface takePictureCallBackListener {
        /** @param isTailor whether the picture was cropped */
        void successful(boolean isTailor, File outFile, Uri outUri);

        /**
         * @param errorCode         the result code of the camera, album or cropper, or
         *                          RESULT_CANCELED when a permission was refused
         * @param deniedPermissions the permissions refused, empty otherwise
         */
        void failed(int errorCode, List<String> deniedPermissions);
    }

    private static final int REQUEST_CAMERA = 0x5101;
    private static final int REQUEST_ALBUM = 0x5102;
    private static final int REQUEST_CROP = 0x5103;
    private static final int REQUEST_PERMISSION = 0x5104;

    private final Activity activity;
    private takePictureCallBackListener listener;
    private boolean tailor;
    private int aspectX, aspectY, outputX, outputY;
    private File pictureFile;
    private File cropFile;

    public TakePictureManager(Activity activity) {
        this.activity = activity;
    }

    public void setTakePictureCallBackListener(takePictureCallBackListener listener) {
        this.listener = listener;
    }

    /** Crops each later picture to aspectX:aspectY, outputX by outputY pixels. */
    public void setTailor(int aspectX, int aspectY, int outputX, int outputY) {
        this.tailor = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    /** Opens the camera, asking for the camera permission first if it is not granted yet. */
    public void startTakeWayByCarema() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return;
        }
        openCamera();
    }

    public void startTakeWayByAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            openCamera();
        } else {
            listener.failed(Activity.RESULT_CANCELED, denied);
        }
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.failed(resultCode, new ArrayList<String>());
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            // The album answers a content Uri; the picture is copied into a file of our own.
            pictureFile = newPictureFile();
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(pictureFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                listener.failed(resultCode, new ArrayList<String>());
                return;
            }
        }
        if (requestCode == REQUEST_CROP) {
            listener.successful(true, cropFile, Uri.fromFile(cropFile));
        } else if (tailor) {
            crop(pictureFile);
        } else {
            listener.successful(false, pictureFile, Uri.fromFile(pictureFile));
        }
    }

    private void openCamera() {
        pictureFile = newPictureFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(pictureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void crop(File source) {
        cropFile = newPictureFile();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(contentUri(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Uri output = contentUri(cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags reach the output Uri through the clip data.
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** A new empty file; the album's copy and its crop are made in the same millisecond, so names come from createTempFile. */
    private File newPictureFile() {
        File dir = new File(activity.getFilesDir(), "pictures");
        dir.mkdirs();
        try {
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot create a picture file in " + dir, e);
        }
    }

    private Uri contentUri(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
