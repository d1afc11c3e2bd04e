/*
 * Subclasses l so that its request methods return ImageRequestBuilder and ImageRequestManager
 * instead of the superclass types, which lets callers chain calls without casting. Most overrides
 * call super and cast the result, so they depend on the superclass producing those subclasses at
 * runtime; otherwise the call throws ClassCastException. Two overrides do more: a(Class) builds
 * the ImageRequestBuilder itself from the superclass fields a and b, and c(h_2) passes any options
 * object that is not an ImageRequestOptions through a new ImageRequestOptions first.
 */
package app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CheckResult;
import androidx.annotation.RawRes;
import androidx.annotation.DrawableRes;

import e.b.a.l;
import e.b.a.r.h_2;
import e.b.a.u.g_2;

import java.io.File;
import java.net.URL;

public class ImageRequestManager extends l {
    /**
     * All four arguments go unchanged to the superclass constructor.
     */
    public ImageRequestManager(@NonNull e.b.a.c_2 glide,
                               @NonNull h_2 lifecycle,
                               @NonNull e.b.a.r.l requestManagerTreeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Bitmap> c() {
        return (ImageRequestBuilder<Bitmap>) super.c();
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> e() {
        return (ImageRequestBuilder<Drawable>) super.e();
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<File> f() {
        return (ImageRequestBuilder<File>) super.f();
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<e.b.a.q.r.h.c_2> g() {
        return (ImageRequestBuilder<e.b.a.q.r.h.c_2>) super.g();
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<File> h() {
        return (ImageRequestBuilder<File>) super.h();
    }

    /**
     * Synchronized on this manager, like the other options override a(h_2).
     */
    @NonNull
    @Override
    public synchronized ImageRequestManager b(@NonNull e.b.a.u.h_2 options) {
        return (ImageRequestManager) super.b(options);
    }

    @Override
    public void c(@NonNull e.b.a.u.h_2 requestOptions) {
        // The instanceof check means an options object that is already an ImageRequestOptions is
        // never wrapped again.
        if (requestOptions instanceof ImageRequestOptions) {
            super.c(requestOptions);
        } else {
            super.c(new ImageRequestOptions().a(requestOptions));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public ImageRequestBuilder<Drawable> load(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<File> b(@Nullable Object model) {
        // Generic type arguments are erased, so this cast only checks that the result is an
        // ImageRequestBuilder, not that it produces File.
        return (ImageRequestBuilder<File>)super.b(model);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> ImageRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Builds the builder directly instead of calling super, passing this manager together with
        // the superclass fields a and b.
        return new ImageRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @NonNull
    @Override
    public synchronized ImageRequestManager a(@NonNull e.b.a.u.h_2 requestOptions) {
        return (ImageRequestManager) super.a(requestOptions);
    }

    @NonNull
    @Override
    public ImageRequestManager a(g_2<Object> requestListener) {
        return (ImageRequestManager) super.a(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>)super.a(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<Drawable>)super.a(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.a(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable File file) {
        return (ImageRequestBuilder<Drawable>)super.a(file);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable @RawRes @DrawableRes Integer resourceId) {
        return (ImageRequestBuilder<Drawable>)super.a(resourceId);
    }

    @Override
    @Deprecated
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable URL url) {
        return (ImageRequestBuilder<Drawable>)super.a(url);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable byte[] model) {
        return (ImageRequestBuilder<Drawable>) super.a(model);
    }

    @NonNull
    @Override
    @CheckResult
    public ImageRequestBuilder<Drawable> a(@Nullable Object model) {
        // Handles any model type that has no more specific overload; the overload is chosen at
        // compile time from the argument's static type.
        return (ImageRequestBuilder<Drawable>) super.a(model);
    }
}
