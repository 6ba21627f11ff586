// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper 2.x):
// only its Guidelines enum, which the app passes to CropImage.ActivityBuilder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines { OFF, ON_TOUCH, ON }
}
