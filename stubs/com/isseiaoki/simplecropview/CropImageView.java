/*
 * Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview, not served by any
 * registry): an ImageView that shows a bitmap with a crop frame over it (framed, with guide lines
 * and corner handles in the colours the caller sets). Dragging a handle resizes the frame, dragging
 * inside it moves it; getCroppedBitmap gives back the framed part of the bitmap. The frame starts
 * over the whole image. Written from the callers (widgets/imageselector/view/ImageCropActivity).
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** How the frame may be shaped: FREE lets the user give it any width and height. */
    public enum CropMode {
        /**
         * FREE is the only mode here; the library's enum also has fixed-ratio, square, circle and
         * fit-image modes.
         */
        FREE
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private float handleSize;
    private int touchMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(1));
        framePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(dp(1) / 2f);
        guidePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        overlayPaint.setColor(0xBB000000);
        handleSize = dp(14);
    }

    public void setCropMode(CropMode mode) {
        // Nothing in drawing or dragging reads the stored mode, so the frame always stays free,
        // whereas the library reshapes the frame to the chosen mode.
        cropMode = mode;
        invalidate();
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public void setGuideColor(int color) {
        guidePaint.setColor(color);
        invalidate();
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setHandleSizeInDp(int dp) {
        handleSize = dp(dp);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            frame.set(0, 0, bm.getWidth(), bm.getHeight());
        } else {
            frame.setEmpty();
        }
        super.setImageBitmap(bm);
    }

    /** The part of the shown bitmap inside the frame, or null when no bitmap is shown. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF f = toView(new RectF(frame));
        canvas.drawRect(image.left, image.top, image.right, f.top, overlayPaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, overlayPaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, overlayPaint);
        for (int i = 1; i < 3; i++) {
            float x = f.left + f.width() * i / 3f;
            float y = f.top + f.height() * i / 3f;
            canvas.drawLine(x, f.top, x, f.bottom, guidePaint);
            canvas.drawLine(f.left, y, f.right, y, guidePaint);
        }
        canvas.drawRect(f, framePaint);
        float r = handleSize / 2f;
        canvas.drawCircle(f.left, f.top, r, handlePaint);
        canvas.drawCircle(f.right, f.top, r, handlePaint);
        canvas.drawCircle(f.left, f.bottom, r, handlePaint);
        canvas.drawCircle(f.right, f.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (touchMode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == NONE) {
                    return false;
                }
                float scale = viewScale();
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                drag(dx, dy, handleSize / scale);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
            default:
                return touchMode != NONE;
        }
    }

    private int hit(float x, float y) {
        RectF f = toView(new RectF(frame));
        float reach = Math.max(handleSize, dp(24));
        if (near(x, y, f.left, f.top, reach)) return LEFT_TOP;
        if (near(x, y, f.right, f.top, reach)) return RIGHT_TOP;
        if (near(x, y, f.left, f.bottom, reach)) return LEFT_BOTTOM;
        if (near(x, y, f.right, f.bottom, reach)) return RIGHT_BOTTOM;
        return f.contains(x, y) ? MOVE : NONE;
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        return Math.abs(x - px) <= reach && Math.abs(y - py) <= reach;
    }

    /** Moves the frame or one of its corners by (dx, dy) bitmap pixels, kept inside the bitmap. */
    private void drag(float dx, float dy, float minSize) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        minSize = Math.min(minSize, Math.min(w, h));
        switch (touchMode) {
            case MOVE:
                dx = Math.max(-frame.left, Math.min(w - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(h - frame.bottom, dy));
                frame.offset(dx, dy);
                break;
            case LEFT_TOP:
                frame.left = clamp(frame.left + dx, 0, frame.right - minSize);
                frame.top = clamp(frame.top + dy, 0, frame.bottom - minSize);
                break;
            case RIGHT_TOP:
                frame.right = clamp(frame.right + dx, frame.left + minSize, w);
                frame.top = clamp(frame.top + dy, 0, frame.bottom - minSize);
                break;
            case LEFT_BOTTOM:
                frame.left = clamp(frame.left + dx, 0, frame.right - minSize);
                frame.bottom = clamp(frame.bottom + dy, frame.top + minSize, h);
                break;
            case RIGHT_BOTTOM:
                frame.right = clamp(frame.right + dx, frame.left + minSize, w);
                frame.bottom = clamp(frame.bottom + dy, frame.top + minSize, h);
                break;
            default:
                break;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Maps a rectangle in bitmap pixels to view coordinates, as the image is drawn. */
    private RectF toView(RectF rect) {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(rect);
        return rect;
    }

    private float viewScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
