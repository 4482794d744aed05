/*
 * getPYCharAtIndex encodes one character in GB2312, turns its two bytes into an area/position code
 * and finds its initial in PY_CODES and PY_LETTERS. StringToBitmap trims a name and hands it to
 * toBitmap; toBitmap and toBitmapBig both draw with the centre-aligned paint from textPaint.
 */
package com.lm.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * String helpers: emptiness, joining, the pinyin initial of a Chinese character, and text drawn
 * into bitmaps (name avatars, badges).
 */
public class StringUtils {

    /**
     * First GB2312 area/position code (area * 100 + position) of each pinyin initial; the level-1
     * characters of GB2312 are ordered by pinyin, so a code falls under the last start not above it.
     * No syllable starts with i, u or v.
     */
    private static final int[] PY_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Parallel to PY_CODES: the letter at index i starts at PY_CODES[i], and the 24th code, which
     * has no letter, ends the level-1 range.
     */
    private static final char[] PY_LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private StringUtils() {
    }

    /** True for null or "" (String, Editable or any other CharSequence). */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The items joined with ",". */
    public static String arrayToString(List<?> list) {
        return arrayToString(list, ",");
    }

    /** The items joined with the separator; "" for a null or empty list. */
    public static String arrayToString(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Object o : list) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(o);
            }
        }
        return sb.toString();
    }

    /**
     * The sort key of the character at index: for a (level-1 GB2312) Chinese character the
     * lower-case initial of its pinyin, for any other character the lower-cased character itself,
     * and 0 when the string has no character at that index (so shorter names sort first).
     */
    public static int getPYCharAtIndex(String s, int index) {
        if (s == null || index < 0 || index >= s.length()) {
            return 0;
        }
        char c = s.charAt(index);
        // ASCII characters are their own key, lower-cased.
        if (c < 0x80) {
            return Character.toLowerCase(c);
        }
        byte[] bytes;
        try {
            // A character that GB2312 can't map is encoded as one replacement byte, and the length
            // check below returns it unchanged.
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length < 2) {
            return c;
        }
        // Each GB2312 byte is 0xA0 plus the area or the position: bytes 0xB0 0xA1 give
        // (176-160)*100 + (161-160) = 1601, the first 'a'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        // Codes below 1601, or from 5590 up, fall outside the pinyin-ordered block, and the
        // character is kept.
        if (code < PY_CODES[0] || code >= PY_CODES[PY_CODES.length - 1]) {
            return c;
        }
        // Scans from the top for the last start not above the code: 2000 passes 2078 and stops at
        // 1833, giving 'c'.
        for (int i = PY_LETTERS.length - 1; i >= 0; i--) {
            if (code >= PY_CODES[i]) {
                return PY_LETTERS[i];
            }
        }
        return c;
    }

    /**
     * A square avatar for a name: the name's last two characters (the given name of a Chinese
     * name; a shorter name whole) in white on the given background colour.
     */
    public static Bitmap StringToBitmap(String name, int textSize, int backgroundColor) {
        // Keeps the last two characters, so "ABCD" gives "CD"; null gives an avatar with no text.
        String text = name == null ? "" : name.length() > 2 ? name.substring(name.length() - 2) : name;
        return toBitmap(text, textSize, Color.WHITE, backgroundColor);
    }

    /**
     * The text centred on a square of the background colour, three text sizes wide so that a
     * round crop keeps the whole text.
     */
    public static Bitmap toBitmap(String text, int textSize, int textColor, int backgroundColor) {
        Paint paint = textPaint(textSize, textColor);
        // At least three text sizes wide, or the text width plus one text size when that is
        // larger: size 40 with 70 px of text gives max(120, 110) = 120.
        int size = Math.max(textSize * 3, (int) paint.measureText(text) + textSize);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With Align.CENTER, x is the middle; ascent is negative, so subtracting (ascent +
        // descent) / 2 lowers the baseline until the glyph box is centred vertically.
        canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
        return bitmap;
    }

    /**
     * The text in bold on the background colour, the bitmap just the size of the text's bounds
     * (a badge that its caller centres on a circle of the same colour).
     */
    public static Bitmap toBitmapBig(String text, float textSize, int textColor, int backgroundColor) {
        Paint paint = textPaint(textSize, textColor);
        paint.setFakeBoldText(true);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Takes the larger of ink width and advance, and at least 1, because createBitmap rejects
        // a zero size, as for empty text.
        int w = Math.max(1, Math.max(bounds.width(), (int) Math.ceil(paint.measureText(text))));
        int h = Math.max(1, bounds.height());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        // bounds.top is negative (above the baseline), so a baseline at -bounds.top puts the top
        // of the ink on row 0.
        canvas.drawText(text, w / 2f, -bounds.top, paint);
        return bitmap;
    }

    private static Paint textPaint(float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }
}
