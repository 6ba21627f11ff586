// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper 2.x). Without
// a crop window: it lets the user pick a picture (unless CropImage.activity(Uri) named one), crops its
// centre to the requested aspect, scales that to the requested size, writes it as a JPEG in the cache
// folder and returns RESULT_OK with its file: Uri, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the
// error, or RESULT_CANCELED when the pick is cancelled. Options come as the Intent's extras.
package com.theartofdev.edmodo.cropper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // recreated while the picker is showing
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
            return;
        }
        // Only a content picker is offered in this stub; the library's chooser also lists camera
        // apps.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) crop(data.getData());
        else finishWith(RESULT_CANCELED, null);
    }

    private void crop(Uri source) {
        Intent options = getIntent();
        int reqW = options.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        int reqH = options.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
        int minW = options.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0);
        int minH = options.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(source, bounds);
            int w = bounds.outWidth, h = bounds.outHeight;
            if (w <= 0 || h <= 0) throw new IOException("Not a picture: " + source);

            // The largest centred rectangle with the requested aspect (the whole picture if none).
            boolean sized = reqW > 0 && reqH > 0;
            int cropW = w, cropH = h;
            if (sized && (long) w * reqH > (long) h * reqW) cropW = (int) ((long) h * reqW / reqH);
            else if (sized) cropH = (int) ((long) w * reqH / reqW);
            // In this stub, a centred crop below the minimum ends with the error code; in the
            // library the minimum only bounds how small the user can drag the crop window.
            if (cropW < minW || cropH < minH)
                throw new IOException("Picture too small: crop " + cropW + "x" + cropH + ", minimum " + minW + "x" + minH);
            int outW = sized ? reqW : cropW, outH = sized ? reqH : cropH;

            // Decode at the smallest power-of-two reduction that still covers the output size.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            while (cropW / (o.inSampleSize * 2) >= outW && cropH / (o.inSampleSize * 2) >= outH) o.inSampleSize *= 2;
            Bitmap full = decode(source, o);
            if (full == null) throw new IOException("Cannot decode " + source);
            int cw = Math.max(1, Math.min(full.getWidth(), Math.round(cropW * full.getWidth() / (float) w)));
            int ch = Math.max(1, Math.min(full.getHeight(), Math.round(cropH * full.getHeight() / (float) h)));
            Bitmap cropped = Bitmap.createBitmap(full, (full.getWidth() - cw) / 2, (full.getHeight() - ch) / 2, cw, ch);
            // The output is stretched to exactly the requested size here; by default the library
            // resizes inside that size, keeping the crop's own aspect.
            Bitmap out = Bitmap.createScaledBitmap(cropped, outW, outH, true);

            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                if (!out.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IOException("Cannot write " + file);
            }
            finishWith(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options o) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        try {
            return BitmapFactory.decodeStream(in, null, o);
        } finally {
            in.close();
        }
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
