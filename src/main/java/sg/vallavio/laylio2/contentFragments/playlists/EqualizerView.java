package sg.vallavio.laylio2.contentFragments.playlists;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import sg.vallavio.laylio2.R;

/**
 * Three bars that go up and down while something plays, drawn in R.color.equalizer_bar. They move
 * from animateBars() until stopBars(), and rest at a low height otherwise.
 */
public class EqualizerView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_MILLIS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;
    private int frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.equalizer_bar));
    }

    public boolean isAnimating() {
        return animating;
    }

    public void animateBars() {
        if (animating) {
            return;
        }
        animating = true;
        removeCallbacks(nextFrame);
        postDelayed(nextFrame, FRAME_MILLIS);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(nextFrame);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            removeCallbacks(nextFrame);
            postDelayed(nextFrame, FRAME_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frames are only drawn while on screen; animateBars() state is kept for a reattach.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BAR_COUNT;
        float gap = slot / 4;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar moves at its own pace between a fifth of the height and all of it.
            double level = animating ? 0.6 + 0.4 * Math.sin(frame * (0.9 + 0.5 * i) + i * 2.1) : 0.2;
            float barHeight = (float) (height * Math.max(0.2, level));
            float left = getPaddingLeft() + i * slot + gap / 2;
            canvas.drawRect(left, getPaddingTop() + height - barHeight, left + slot - gap, getPaddingTop() + height, paint);
        }
    }
}
