/*
 * Draws a random code into a bitmap and shows it. regenerate paints a white background at the
 * view's size, optionally scatters coloured dots, then draws six characters at jittered heights.
 * It runs again on each resize to a real size and on each setIsDotNeeded call, and each run
 * replaces the code. The characters are kept only in locals, so nothing here can check an answer
 * against them.
 */
package com.pritador.project.ls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Shows a random six-character code drawn into a bitmap, optionally over random dots.
 */
public class CaptchaImageView extends ImageView {
    /**
     * 32 characters; I, O, 0 and 1 are left out.
     */
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 6;

    private final Random random = new Random();
    private boolean isDotNeeded;

    public CaptchaImageView(Context context) {
        super(context);
    }

    public CaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptchaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsDotNeeded(boolean isDotNeeded) {
        this.isDotNeeded = isDotNeeded;
        regenerate();
    }

    /** Draws a new code at the view's size, or 300 x 100 before it is laid out. */
    public void regenerate() {
        int width = getWidth() > 0 ? getWidth() : 300;
        int height = getHeight() > 0 ? getHeight() : 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isDotNeeded) {
            // One dot for each 100 pixels of area, so the 300 x 100 fallback gets 300 dots.
            for (int i = 0; i < width * height / 100; i++) {
                paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
                canvas.drawCircle(random.nextInt(width), random.nextInt(height), 1.5f, paint);
            }
        }
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        // The width is split into seven slots and character i is drawn at step * (i + 0.5). At a
        // width of 300, step is about 42.9, so the characters sit from about x 21 to x 236.
        float step = (float) width / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            char c = CHARS.charAt(random.nextInt(CHARS.length()));
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // At a height of 100 this is 70 + nextInt(16) - 8.33, which gives about 61.7 to 76.7.
            // The Math.max keeps nextInt from getting 0 when the height is under 6.
            float y = height * 0.7f + random.nextInt(Math.max(1, height / 6)) - height / 12f;
            canvas.drawText(String.valueOf(c), step * (i + 0.5f), y, paint);
        }
        setImageBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            regenerate();
        }
    }
}
