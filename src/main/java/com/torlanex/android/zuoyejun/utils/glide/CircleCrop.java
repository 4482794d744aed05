/*
 * Cuts the largest centred circle out of a bitmap as a Glide transformation and ignores the
 * requested output size. The result is a square whose side is the shorter source edge. It is taken
 * from Glide's bitmap pool when one is available, and otherwise a new bitmap is allocated. Only
 * the circle is painted, through a shader that samples the source.
 */
package com.torlanex.android.zuoyejun.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCrop extends BitmapTransformation{
    public CircleCrop(Context context) {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets centre the square. For a 300x200 source, size is 200, x is 50 and y is 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            // Shifting the shader by (-x, -y) makes canvas point (0,0) sample source pixel (x, y),
            // so the circle covers the centred square.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The radius is half the side and the centre is the middle of the square, so the circle
        // touches all four edges. Anti-aliasing smooths its rim.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    /**
     * Glide includes this id in cache keys, so every instance counts as the same transformation.
     */
    @Override public String getId() {
        return getClass().getName();
    }
}
