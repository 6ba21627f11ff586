// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper 2.x): builds the
// Intent that starts CropImageActivity and reads the cropped picture's Uri back from its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_REQUESTED_WIDTH = "com.theartofdev.edmodo.cropper.REQUESTED_WIDTH";
    static final String EXTRA_REQUESTED_HEIGHT = "com.theartofdev.edmodo.cropper.REQUESTED_HEIGHT";
    static final String EXTRA_MIN_WIDTH = "com.theartofdev.edmodo.cropper.MIN_WIDTH";
    static final String EXTRA_MIN_HEIGHT = "com.theartofdev.edmodo.cropper.MIN_HEIGHT";
    static final String EXTRA_GUIDELINES = "com.theartofdev.edmodo.cropper.GUIDELINES";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    private CropImage() {
    }

    /** The crop screen first lets the user pick a picture. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** The crop screen crops this picture. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop screen's result, or null when there is no result Intent (e.g. cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        private ActivityBuilder(Uri source) {
            if (source != null) options.putExtra(EXTRA_SOURCE, source);
        }

        /** Size of the resulting picture in pixels. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            options.putExtra(EXTRA_REQUESTED_WIDTH, width).putExtra(EXTRA_REQUESTED_HEIGHT, height);
            return this;
        }

        /** Smallest crop, in the picked picture's pixels, that is accepted. */
        public ActivityBuilder setMinCropResultSize(int width, int height) {
            options.putExtra(EXTRA_MIN_WIDTH, width).putExtra(EXTRA_MIN_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(intent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent intent(Context context) {
            return new Intent(options).setClass(context, CropImageActivity.class);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** file: Uri of the cropped JPEG, null on error. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
