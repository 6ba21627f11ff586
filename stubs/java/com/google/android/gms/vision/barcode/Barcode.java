// Stand-in for com.google.android.gms.vision.barcode.Barcode (play-services-vision): one code found
// by BarcodeDetector.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    /** The encoded text, as it was encoded. */
    public String rawValue;
    /** The encoded text, for showing (the same as rawValue for text codes). */
    public String displayValue;
    public int format;
}
