package app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import c.b.h0;
import c.b.i0;
import c.b.j_2;
import c.b.l0;
import c.b.q;

import e.b.a.l;
import e.b.a.r.h_2;
import e.b.a.u.g_2;

import java.io.File;
import java.net.URL;

/**
 * Every override below only narrows the return type to ImageRequestBuilder or ImageRequestManager,
 * so chained calls keep the subclass type. Each cast throws ClassCastException if the inherited
 * method returns any other type.
 */
public class ImageRequestManager extends l {
    public ImageRequestManager(@h0 e.b.a.c_2 glide,
                               @h0 h_2 lifecycle,
                               @h0 e.b.a.r.l requestManagerTreeNode,
                               @h0 Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Bitmap> c() {
        return (ImageRequestBuilder<Bitmap>) super.c();
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> e() {
        return (ImageRequestBuilder<Drawable>) super.e();
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<File> f() {
        return (ImageRequestBuilder<File>) super.f();
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<e.b.a.q.r.h.c_2> g() {
        return (ImageRequestBuilder<e.b.a.q.r.h.c_2>) super.g();
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<File> h() {
        return (ImageRequestBuilder<File>) super.h();
    }

    @h0
    @Override
    public synchronized ImageRequestManager b(@h0 e.b.a.u.h_2 options) {
        return (ImageRequestManager) super.b(options);
    }

    @Override
    public void c(@h0 e.b.a.u.h_2 requestOptions) {
        if (requestOptions instanceof ImageRequestOptions) {
            super.c(requestOptions);
        } else {
            super.c(new ImageRequestOptions().a(requestOptions));
        }
    }

    @Override
    @h0
    @j_2
    public ImageRequestBuilder<Drawable> load(@i0 String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<File> b(@i0 Object model) {
        return (ImageRequestBuilder<File>)super.b(model);
    }

    @h0
    @Override
    @j_2
    public <ResourceType> ImageRequestBuilder<ResourceType> a(@h0 Class<ResourceType> resourceClass) {
        // The builder is built here directly rather than through super. This is what makes the
        // casts in the typed overrides hold for the builders this class creates.
        return new ImageRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @h0
    @Override
    public synchronized ImageRequestManager a(@h0 e.b.a.u.h_2 requestOptions) {
        return (ImageRequestManager) super.a(requestOptions);
    }

    @h0
    @Override
    public ImageRequestManager a(g_2<Object> requestListener) {
        return (ImageRequestManager) super.a(requestListener);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>)super.a(bitmap);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 Drawable drawable) {
        return (ImageRequestBuilder<Drawable>)super.a(drawable);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.a(uri);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 File file) {
        return (ImageRequestBuilder<Drawable>)super.a(file);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 @l0 @q Integer resourceId) {
        return (ImageRequestBuilder<Drawable>)super.a(resourceId);
    }

    @Override
    @Deprecated
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 URL url) {
        return (ImageRequestBuilder<Drawable>)super.a(url);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 byte[] model) {
        return (ImageRequestBuilder<Drawable>) super.a(model);
    }

    @h0
    @Override
    @j_2
    public ImageRequestBuilder<Drawable> a(@i0 Object model) {
        return (ImageRequestBuilder<Drawable>) super.a(model);
    }
}
