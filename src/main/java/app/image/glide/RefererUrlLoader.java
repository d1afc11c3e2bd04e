package app.image.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e.b.a.q.q.h_2;
import e.b.a.q.q.j_2;
import e.b.a.q.q.m;
import e.b.a.q.q.n;
import e.b.a.q.q.o;
import e.b.a.q.q.r;

import java.io.InputStream;

public class RefererUrlLoader extends e.b.a.q.q.y.a<String> {

    /**
     * One shared header set is used for every request this loader serves.
     */
    public static final h_2 REFERER_HEADERS
            = new j_2.a().a("Referer", "https://api.example/").a();

    public RefererUrlLoader() {
        super(new e.b.a.q.q.y.b(new m<>(500)));
    }

    @Override
    @Nullable
    public h_2 c(String model, int width, int height, e.b.a.q.j_2 options) {
        return REFERER_HEADERS;
    }

    /**
     * Accepts every String model, so once registered this loader claims all string requests.
     */
    @Override
    public boolean a(@NonNull String model) {
        return true;
    }

    @Override
    public String d(String model, int width, int height, e.b.a.q.j_2 options) {
        // The model string is returned unchanged, with no size-based rewriting.
        return model;
    }

    public static class Factory implements o<String, InputStream> {

        @NonNull
        @Override
        public n<String, InputStream> a(@k.c.a.d_2 r multiFactory) {
            return new RefererUrlLoader();
        }

        @Override
        public void a() {

        }
    }
}
