// Stand-in for com.github.chrisbanes.photoview.PhotoView (2.x): an ImageView that fits its picture
// in the centre and zooms it (pinch, double tap between 1x and the maximum scale, drag when zoomed).
// A single tap goes to the OnClickListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoView extends AppCompatImageView {

    private final Matrix base = new Matrix();   // fit-centre of the drawable in the view
    private final Matrix zoom = new Matrix();   // the user's scale and pan on top of it
    private final Matrix draw = new Matrix();
    private float maxScale = 3f;
    private ScaleGestureDetector scaler;
    private GestureDetector gestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float target = Math.max(1f, Math.min(maxScale, scale() * d.getScaleFactor()));
                float f = target / scale();
                zoom.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaler, false); // the double tap toggles instead
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here toggles between 1x and the maximum scale; the library's
                // default double tap steps through three levels (minimum, medium, maximum), and
                // this stub has no medium level.
                if (scale() > 1.01f) zoom.reset();
                else zoom.setScale(maxScale, maxScale, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // No fling follows the drag in this stub, while the library keeps the picture
                // moving after a fast swipe.
                if (scaler.isInProgress() || scale() <= 1.01f) return false;
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // This stub only checks against 1; the library also throws when the maximum is not above
        // its medium scale (1.75 by default).
        if (maximumScale < 1f) throw new IllegalArgumentException("Maximum scale must be at least 1");
        maxScale = maximumScale;
        if (scale() > maxScale) fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        // Here the parent may intercept only at 1x; by default the library also lets the parent
        // take over when a zoomed picture is dragged past its edge.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale() > 1.01f);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private float scale() {
        float[] v = new float[9];
        zoom.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Fits the drawable in the centre of the view and drops any zoom. */
    private void fit() {
        if (scaler == null) return; // still inside the super constructor
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        base.reset();
        zoom.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the zoomed picture over the view (or centred where it is smaller), then shows it. */
    private void apply() {
        Drawable d = getDrawable();
        draw.set(base);
        draw.postConcat(zoom);
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(r);
            zoom.postTranslate(shift(r.left, r.right, vw), shift(r.top, r.bottom, vh));
            draw.set(base);
            draw.postConcat(zoom);
        }
        setImageMatrix(draw);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
