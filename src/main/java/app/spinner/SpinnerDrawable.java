/*
 * A Drawable that paints a bitmap, scaled to a centered square inside its bounds, and spins it
 * endlessly with a ValueAnimator. Each bounds change rebuilds the BitmapShader, stops any running
 * animation and starts a new one. start and stop use animator directly, so they need
 * onBoundsChange to have run first.
 */
package app.spinner;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jaltalin.linkus.libs.utils.BitmapUtils;

public class SpinnerDrawable extends Drawable implements Animatable {

    private RectF bounds = new RectF();
    private Paint paint;
    private Bitmap bitmap;
    private int offsetX;
    private int offsetY;
    private float rotationAngle;
    private ValueAnimator animator;


    public SpinnerDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * The side is the shorter of width and height, centered on the bounds. For example, bounds
     * (0,0,100,60) give edge 60 and center (50,30), so the square is (20,0,80,60). Integer halving
     * drops a pixel for odd edges: an edge of 61 gives a 60-pixel side.
     */
    private Rect squareBounds(Rect bounds){
        int edge = Math.min(bounds.width(), bounds.height());
        int cx = bounds.centerX();
        int cy = bounds.centerY();
        Rect sq = new Rect(
                cx - (edge/2),
                cy - (edge/2),
                cx + (edge/2),
                cy + (edge/2)
        );
        return sq;
    }

    @Override
    public void draw(Canvas canvas) {
        // Translating to the square's top-left lines the shader's origin up with the square. The
        // rotation pivots on the square's center. drawPaint fills the whole clip, and CLAMP
        // extends the bitmap's edge pixels beyond the square.
        int saveCount = canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.rotate(rotationAngle, bounds.width() / 2, bounds.height() / 2);
        canvas.drawPaint(paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(squareBounds(bounds));
        offsetX = (int) this.bounds.left;
        offsetY = (int) this.bounds.top;
        // The bitmap is rescaled for each bounds change, so the shader always matches the current
        // square.
        Bitmap resized = BitmapUtils.scale(bitmap, (int) this.bounds.width(), (int) this.bounds.height());
        BitmapShader shader = new BitmapShader(resized, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        if(isRunning())
            stop();
        // Eight full turns (2880 degrees) every 2000 ms, easing in and out, restarting from 0
        // forever.
        animator = ValueAnimator.ofFloat(0, 2880).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // clamped belongs to this listener and resets whenever the angle is at most 2160, so
            // the first frame past 2160 in each cycle is drawn at exactly six turns. For example,
            // frames at 2150, 2170 and 2200 draw as 2150, 2160 and 2200.
            boolean clamped = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotationAngle = (float) animation.getAnimatedValue();
                // Snap to 2160 once when the angle first passes it in a cycle
                if(rotationAngle <= 2160)
                    clamped = false;
                else if(!clamped){
                    clamped = true;
                    rotationAngle = 2160;
                }
                invalidateSelf();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        start();
    }

    @Override
    public boolean isRunning() {
        // Returns false before the first bounds change, because no animator exists yet.
        return animator != null && animator.isRunning();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        // end() jumps the animator to its final value, 2880 degrees, which is a whole number of
        // turns.
        animator.end();
    }
}
