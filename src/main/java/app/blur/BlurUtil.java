/*
 * Turns a cover image into a darkened, blurred background bitmap. blurFromPath decodes the image
 * from a file under the app photo directory, with short retries, or through the content resolver,
 * then passes it to blurBitmap. blurBitmap takes a sub-region, center-crops it to the screen's
 * aspect ratio, downsamples by sampleScale, blurs it with RenderScript and darkens the result
 * through toGrayscale; a failure at any of these stages returns null. loadBlurredBackground stands
 * apart: it has Glide load the cover into a view's background.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import app.image.CoverSignature;
import log.Logger;
import app.support.AppEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BlurUtil {

    // 颜色矩阵：各通道乘以0.3（压暗）
    private static final Matrix3f grayMatrix = new Matrix3f(new float[] {0.3f, 0,0, 0,0.3f,0, 0,0,0.3f});

    /**
     * Divisor for width and height before blurring; at 1 the bitmap keeps its size. Being an int,
     * it makes the divide in blurBitmap truncate before Math.round runs.
     */
    private static int sampleScale = 1;//采样率

    // bitmap 按颜色矩阵压暗
    public static Bitmap toGrayscale(Context context, Bitmap bmSrc) {
        Bitmap bitmap = Bitmap.createBitmap(bmSrc);
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicColorMatrix script = ScriptIntrinsicColorMatrix.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        // The kernel works on U8_4 elements, 8 bits per channel, applying grayMatrix per pixel
        // from allIn to allOut.
        script.setColorMatrix(grayMatrix);
        script.forEach(allIn, allOut);

        // The results stay in the allocation until this copy; without it outBitmap would keep the
        // undarkened pixels.
        allOut.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }

    /**
     * Paths under the photo directory are decoded as files; any other string is parsed as a
     * content URI. radius goes to the blur intrinsic, and isInCall picks the crop region in
     * blurBitmap.
     */
    public static Bitmap blurFromPath(Context context, String cover, @FloatRange(from = 1.0, to = 25.0) float radius, boolean isInCall) {
        Bitmap bitmap = null;
        int count = 0;
        if (cover.startsWith(AppEnvironment.getPhotoDir())) {
            bitmap = BitmapFactory.decodeFile(cover);
            // A null decode is retried up to three more times, 50 ms apart, so there are at most
            // four attempts and about 150 ms of waiting; count is only used in the log.
            while (bitmap == null && count < 3) {//最多重试3次
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bitmap = BitmapFactory.decodeFile(cover);
                count++;
            }
        } else {
            InputStream ims = null;
            try {
                // If opening fails, ims stays null, decodeStream yields null, and blurBitmap logs
                // and returns null.
                ims = context.getContentResolver().openInputStream(Uri.parse(cover));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.error(e, "BlurBitmapUtil 高斯模糊加载通讯录头像失败");
            }
            bitmap = BitmapFactory.decodeStream(ims);
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return blurBitmap(context, radius, count, bitmap, isInCall);
    }

    public static Bitmap blurBitmap(Context context, @FloatRange(from = 1.0, to = 25.0) float radius, int count, Bitmap bitmap, boolean isInCall) {
        if (bitmap == null) {
            Logger.warn("BlurBitmapUtil 高斯模糊加载image为空失败 count=%d", count);
            return null;
        }

        Bitmap blurredBitmap;
        if (isInCall) {
            // Centered region: for a 600x800 source, x=170, y=60, width 340, height 680, leaving
            // equal 170 px margins at the sides and 60 px at the top and bottom.
            blurredBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() * 17 / 60, bitmap.getHeight() * 3 / 40, bitmap.getWidth() * 17 / 30, bitmap.getHeight() * 17 / 20);
        } else {
            // Right two-thirds at full height: for a width of 600, x=200 and width 400.
            blurredBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 3, 0, bitmap.getWidth() * 1 / 3 * 2, bitmap.getHeight());
        }
        if (blurredBitmap == null) {
            Logger.warn("BlurBitmapUtil 从中间开始截取到右下角失败");
            return null;
        }

        float screenWidth =  ScreenUtils.getScreenWidth(context);
        float screenHeight =  ScreenUtils.getScreenHeight(context);
        blurredBitmap = cropToAspect(blurredBitmap, screenWidth, screenHeight);
        if (blurredBitmap == null) {
            Logger.warn("BlurBitmapUtil bitmap2 等比例拉伸失败");
            return null;
        }

        // Nearest-neighbour resize (filter false); at a scale of 1 the size does not change.
        blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, Math.round(blurredBitmap.getWidth() / sampleScale), Math.round(blurredBitmap.getHeight() / sampleScale), false);// 采样
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, blurredBitmap);
        Allocation allOut = Allocation.createTyped(rs, allIn.getType());

        script.setRadius(radius);
        script.setInput(allIn);
        script.forEach(allOut);

        // The blurred pixels overwrite the bitmap that fed allIn; the output allocation shares the
        // input's type, so the sizes match.
        allOut.copyTo(blurredBitmap);
        allIn.destroy();
        allOut.destroy();
        script.destroy();
        rs.destroy();
        // Every RenderScript object above is released before this call; toGrayscale creates and
        // destroys its own context.
        return toGrayscale(context, blurredBitmap);
    }

    public static void loadBlurredBackground(View view, Context context, String cover) {
        // The placeholder and error drawables are the same in-call background. With the disk cache
        // off, only Glide's memory cache can reuse a result, keyed by the CoverSignature of cover.
        RequestOptions requestOptions = new RequestOptions().signature(new CoverSignature(cover)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.bg_incall).error(R.drawable.bg_incall);
        Glide.with(context).load(cover).apply(requestOptions).into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable errorDrawable) {
                // Glide may reuse the drawable once it is cleared, so the view lets go of it.
                view.setBackground(null);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }
        });
    }

    // 按目标宽高比居中裁剪
    private static Bitmap cropToAspect(Bitmap blurredBitmap, float targetWidth, float targetHeight) {
        float sourceWidth = blurredBitmap.getWidth();
        float sourceHeight = blurredBitmap.getHeight();
        float x = 0;
        float y;
        float newWidth = sourceWidth;
        float newHeight;

        if (targetWidth > targetHeight) {
            float ratio = targetWidth / targetHeight;
            newHeight = sourceWidth / ratio;
            if (sourceHeight > newHeight) {
                y = (sourceHeight - newHeight) / 2;
            } else {
                newWidth = ratio * sourceHeight;
                newHeight = sourceHeight;
                y = 0;
                x = (sourceWidth - newWidth) / 2;
            }
        } else if (targetWidth < targetHeight) {
            float ratio = targetHeight / targetWidth;
            float croppedWidth = sourceHeight / ratio;
            if (sourceWidth > croppedWidth) {
                newWidth = croppedWidth;
                newHeight = sourceHeight;
                y = 0;
                x = (sourceWidth - croppedWidth) / 2;
            } else {
                newHeight = ratio * sourceWidth;
                y = (sourceHeight - newHeight) / 2;
            }
        } else {
            if (sourceWidth > sourceHeight) {
                newWidth = sourceHeight;
                newHeight = sourceHeight;
                y = 0;
                x = (sourceWidth - sourceHeight) / 2;
            } else {
                newHeight = sourceWidth;
                y = (sourceHeight - sourceWidth) / 2;
            }
        }

        try {
            // The offsets and sizes are truncated to int. Any exception becomes a null return,
            // which blurBitmap logs.
            blurredBitmap = Bitmap.createBitmap(blurredBitmap, (int) x, (int) y, (int) newWidth, (int) newHeight, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            blurredBitmap = null;
        }
        return blurredBitmap;
    }
}
