/*
 * Clips its children to rounded corners by rendering them into an offscreen bitmap, erasing the
 * corner areas with a cached mask, and then drawing the result onto the real canvas. The corner
 * radius is given in dp and converted to pixels once, in the constructor.
 */
package com.obleno.sdk.interactiveAds.companion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.FrameLayout;

public final class RoundedMaskLayout extends FrameLayout {

    /**
     * Built lazily on the first draw from the view's size at that moment, then reused on every
     * later draw.
     */
    private Bitmap maskBitmap;
    private Paint maskPaint;
    private Paint bitmapPaint;

    private float cornerRadiusPx;
    /**
     * Overwritten by the constructor's radius argument before it is read, so the initial 10 is
     * never used for conversion.
     */
    private float cornerRadiusDp = 10;

    public RoundedMaskLayout(Context context, float radius) {
        super(context);
        this.cornerRadiusDp = radius;

        // For example, a radius of 10 dp on a screen with density 2.0 gives 20 px.
        cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDp, context.getResources().getDisplayMetrics());
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes whatever this paint draws erase the destination pixels instead of painting
        // over them.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the flag a FrameLayout sets by default, so the view is not treated as having
        // nothing of its own to draw.
        setWillNotDraw(false);
    }

    @Override
    public final void draw(Canvas canvas) {
        // A fresh ARGB bitmap is allocated on every draw so the children can be masked before they
        // reach the real canvas.
        Bitmap offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);

        if (maskBitmap == null) {
            maskBitmap = createMask(getWidth(), getHeight());
        }

        // The mask is opaque only in the corner areas outside the rounded rectangle, so
        // compositing it with CLEAR removes the children's pixels there.
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

        canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
    }

    private Bitmap createMask(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        // From here on, this paint erases instead of painting, so the rounded rectangle drawn next
        // becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF rect = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, paint);


        return bitmap;
    }
}
