package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager whose builders and stored options use the typed subclasses above.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Wraps foreign options so that chained calls keep returning GlideRequestOptions
    @Override
    protected void x(@NonNull d0.g_2 options) {
        // Options already of the typed class are passed through unchanged.
        if (options instanceof GlideRequestOptions) {
            super.x(options);
        } else {
            // Other options are copied into a fresh GlideRequestOptions, so stored options always
            // have that type and later casts of them hold.
            super.x(new GlideRequestOptions().c(options));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> h(@NonNull Class<ResourceType> requestOptions) {
        // Every typed builder comes from here. It passes this manager plus the inherited fields a
        // and b.
        return new GlideRequestBuilder<>(this.a, this, requestOptions, this.b);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> i() {
        // These casts hold only while the base creates its builders through h().
        return (GlideRequestBuilder<Bitmap>) super.i();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> j() {
        return (GlideRequestBuilder<Drawable>) super.j();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<GifDrawable> k() {
        return (GlideRequestBuilder<GifDrawable>) super.k();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> q(@Nullable @DrawableRes @RawRes Integer bitmap) {
        return (GlideRequestBuilder<Drawable>) super.q(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> r(@Nullable Object object) {
        return (GlideRequestBuilder<Drawable>) super.r(object);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> s(@Nullable String drawable) {
        return (GlideRequestBuilder<Drawable>) super.s(drawable);
    }
}
