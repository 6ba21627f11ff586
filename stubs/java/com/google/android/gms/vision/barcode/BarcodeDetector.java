// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (play-services-vision): finds a
// QR code in each frame with zxing's QRCodeReader and hands it to the processor as a Barcode.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(Bitmap frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        // Only QR codes are found in this stub, so a format mask without QR_CODE gives an empty
        // result; the library reads the other formats too.
        if (frame == null || (formats != Barcode.ALL_FORMATS && (formats & Barcode.QR_CODE) == 0)) return found;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        Barcode code = decode(argb, w, h);
        // A frame yields at most one code here, always under key 0; the library can return several
        // codes from one frame.
        if (code != null) found.put(0, code);
        return found;
    }

    /** Decodes a QR code in ARGB pixels (row by row), or returns null when none is found. */
    static Barcode decode(int[] argb, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, argb)));
            Result result = new QRCodeReader().decode(bits, hints);
            Barcode code = new Barcode();
            code.rawValue = result.getText();
            code.displayValue = result.getText();
            code.format = Barcode.QR_CODE;
            return code;
        } catch (ReaderException e) {
            return null;
        }
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
