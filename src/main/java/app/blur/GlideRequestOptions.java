package app.blur;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideRequestOptions extends d0.g_2 {

    /**
     * Every override delegates to the base and narrows the return type, so chains such as
     * opts.f().k() stay typed as this class. Each cast holds only while the base returns an
     * instance of this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    /**
     * Narrowed like the other overrides. The cast requires the base clone to keep the runtime
     * type.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions i(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.i(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions j(@NonNull p.a_2 strategy) {
        return (GlideRequestOptions) super.j(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions l(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.l(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions m(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.m(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions n() {
        return (GlideRequestOptions) super.n();
    }

    @Override
    @NonNull
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions V() {
        return (GlideRequestOptions) super.V();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions W() {
        return (GlideRequestOptions) super.W();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions Z(@NonNull n.k_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.Z(transformation);
    }

    /**
     * Delegates the width and height pair unchanged. Only the return type is narrowed.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a0(int width, int height) {
        return (GlideRequestOptions) super.a0(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions b0(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions c0(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.c0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions d0(@NonNull Priority priority) {
        return (GlideRequestOptions) super.d0(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions j0(@NonNull n.f_2<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.j0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions k0(@NonNull n.e_2 signature) {
        return (GlideRequestOptions) super.k0(signature);
    }

    /**
     * The annotation restricts the multiplier to the range 0.0 to 1.0 inclusive.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions l0(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideRequestOptions) super.l0(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions m0(boolean enabled) {
        return (GlideRequestOptions) super.m0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions n0(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.n0(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions q0(@NonNull n.k_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.q0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions s0(boolean enabled) {
        return (GlideRequestOptions) super.s0(enabled);
    }

    /**
     * Accepts options of any type and returns this class. This lets GlideRequests convert foreign
     * options into this type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions c(@NonNull d0.a_2<?> options) {
        return (GlideRequestOptions) super.c(options);
    }

    @Override
    @NonNull
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }
}
