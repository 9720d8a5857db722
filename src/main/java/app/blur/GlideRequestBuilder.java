package app.blur;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;

/**
 * A builder whose chained calls keep returning this subclass with the same TranscodeType. Each
 * cast assumes the base returns an instance of this class.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so builders are created only inside this package, for example by
     * GlideRequests.h().
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Listener overrides t0 and H0 take the same listener type. They differ only in which base
     * method they delegate to.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> t0(@Nullable d0.f_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.t0(listener);
    }

    /**
     * Accepts options of any type, including ones that are not GlideRequestOptions.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> c(@NonNull d0.a_2<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.c(options);
    }

    /**
     * The cast requires the base clone to preserve the runtime type, otherwise chaining after a
     * clone fails at runtime.
     */
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> i(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.i(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> j(@NonNull p.a_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.j(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> l(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.l(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> m(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.m(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> H0(@Nullable d0.f_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.H0(listener);
    }

    /**
     * The load-model overrides (Uri, File, resource id, Object, String) all accept null and only
     * narrow the return type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> I0(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.I0(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> J0(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.J0(file);
    }

    /**
     * A single nullable Integer may name either a drawable or a raw resource, as the annotations
     * allow.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> K0(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.K0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> L0(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.L0(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> M0(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.M0(string);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> T() {
        return (GlideRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> U() {
        return (GlideRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> W() {
        return (GlideRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> a0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a0(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> b0(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> c0(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> d0(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> j0(@NonNull n.f_2<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.j0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> k0(@NonNull n.e_2 signature) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(signature);
    }

    /**
     * The annotation restricts the multiplier to the range 0.0 to 1.0 inclusive.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> l0(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> m0(boolean enabled) {
        return (GlideRequestBuilder<TranscodeType>) super.m0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> n0(@Nullable Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> q0(@NonNull n.k_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> s0(boolean enabled) {
        return (GlideRequestBuilder<TranscodeType>) super.s0(enabled);
    }
}
