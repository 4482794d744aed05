/*
 * Lets the user draw red strokes with a finger over an optional background bitmap. Each touch
 * gesture becomes one Path in strokes; unDo moves the last path to undone and reDo moves it back,
 * while starting a new stroke empties undone. drawPage paints the bitmap scaled to fit and
 * centred, then every stroke. It is shared by onDraw and savePicture, so the saved JPEG matches
 * the screen, with white beneath it. clearAll asks for confirmation before emptying both lists.
 */
package com.lm.android.widgets.drawpaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lm.android.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A canvas to write on with a finger in red over an optional background picture (fitted into the
 * view, centred). Strokes can be undone and redone, cleared, and the page saved as a JPEG.
 */
public class PaintView extends View {

	/**
	 * Drawn in order, oldest first; while a finger is down, the path being drawn is already the
	 * last entry.
	 */
	private final List<Path> strokes = new ArrayList<>();
	/**
	 * Stack of taken-back strokes: reDo pops from its end, and any new stroke clears it.
	 */
	private final List<Path> undone = new ArrayList<>();
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF bitmapRect = new RectF();
	private Bitmap backgroundBitmap;
	private Path currentPath;
	private float lastX, lastY;

	public PaintView(Context context) {
		super(context);
		init();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		// 4 dp, so 8 px at density 2.
		strokePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/** The picture to write on; null for a blank page. */
	public void setBackgroundBitmap(Bitmap bitmap) {
		this.backgroundBitmap = bitmap;
		invalidate();
	}

	/** Takes back the last stroke (it can be redone). */
	public void unDo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	/** Puts back the last stroke taken back. */
	public void reDo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	/** Asks in a dialog over the activity whether to wipe every stroke, and wipes them on yes. */
	public void clearAll(Activity activity) {
		// With both lists empty there is nothing to wipe, so no dialog is shown.
		if (strokes.isEmpty() && undone.isEmpty()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(R.string.paint_view_clear_all)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						strokes.clear();
						undone.clear();
						invalidate();
					}
				})
				.show();
	}

	/**
	 * Writes the page as the view shows it (white, the picture and the strokes) to the path as a
	 * JPEG, then calls saveSuccess, or saveFailed when the view has no size yet or the file can't
	 * be written.
	 */
	public void savePicture(String filePath, SaveImageCallback callback) {
		// A view with no size yet cannot back a bitmap, so this reports failure before creating
		// one.
		if (getWidth() <= 0 || getHeight() <= 0) {
			callback.saveFailed();
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		drawPage(canvas);
		OutputStream out = null;
		boolean saved;
		try {
			File file = new File(filePath);
			File dir = file.getParentFile();
			// Creates missing parent folders; if that fails, opening the stream throws and the
			// save is reported as failed.
			if (dir != null && !dir.isDirectory()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			// compress returns false when encoding fails; 90 is the JPEG quality out of 100.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The bitmap is freed on every path, after the stream has been closed.
			bitmap.recycle();
		}
		if (saved) {
			callback.saveSuccess();
		} else {
			callback.saveFailed();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPage(canvas);
	}

	private void drawPage(Canvas canvas) {
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			// Scales by the tighter of the two ratios so the whole picture fits. A 1000x500 bitmap
			// in a 500x500 view scales by 0.5 to 500x250 and is placed from y 125 to 375.
			float scale = Math.min((float) getWidth() / backgroundBitmap.getWidth(),
					(float) getHeight() / backgroundBitmap.getHeight());
			float w = backgroundBitmap.getWidth() * scale, h = backgroundBitmap.getHeight() * scale;
			bitmapRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			canvas.drawBitmap(backgroundBitmap, null, bitmapRect, bitmapPaint);
		}
		for (Path path : strokes) {
			canvas.drawPath(path, strokePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each down starts a new stroke. It is added at once so it shows while being
				// drawn, and it makes earlier undone strokes unrecoverable.
				currentPath = new Path();
				currentPath.moveTo(x, y);
				strokes.add(currentPath);
				undone.clear();
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentPath != null) {
					// Curves through the previous point to the midpoint between it and the current
					// one, which smooths the line between touch samples.
					currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (currentPath != null) {
					// Ends the stroke at the lifting point, which the midpoint curves always stop
					// short of.
					currentPath.lineTo(x, y);
					currentPath = null;
				}
				break;
			default:
				// Other actions, such as extra pointers, are left to View and skip the redraw
				// below.
				return super.onTouchEvent(event);
		}
		// Stored after every handled event so the next move curves on from here.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
