/*
 * Glide loader that fetches any String model as a URL and adds one fixed Referer header to every
 * request; Factory supplies a fresh loader each time Glide builds the loader chain.
 */
package app.image.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

public class RefererUrlLoader extends BaseGlideUrlLoader<String> {

    /**
     * Built once and shared by all loader instances.
     */
    public static final Headers REFERER_HEADERS
            = new LazyHeaders.Builder().addHeader("Referer", "https://api.example/").build();

    public RefererUrlLoader() {
        // The HTTP loader's ModelCache keeps up to 500 GlideUrl entries.
        super(new HttpGlideUrlLoader(new ModelCache<GlideUrl, GlideUrl>(500)));
    }

    @Override
    @Nullable
    protected Headers getHeaders(String model, int width, int height, Options options) {
        return REFERER_HEADERS;
    }

    @Override
    public boolean handles(@NonNull String model) {
        // Claims every String, so models of any form are treated as URLs by this loader.
        return true;
    }

    @Override
    protected String getUrl(String model, int width, int height, Options options) {
        // The model string is used as the URL unchanged, whatever width and height are requested.
        return model;
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new RefererUrlLoader();
        }

        /**
         * There are no shared resources to release.
         */
        @Override
        public void teardown() {

        }
    }
}
