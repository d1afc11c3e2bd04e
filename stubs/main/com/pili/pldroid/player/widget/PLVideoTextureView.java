// Stand-in for the video player SDK's view (com.pili.pldroid, not served by any registry here): the members the app
// calls, handing playback to Android's MediaPlayer on a TextureView. The cover and buffering views show until the
// source is prepared; a source that cannot be opened leaves the cover up. The first start after a source is prepared
// reports rendering start (info 3), as the SDK does on its first frame.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

/**
 * Plays a path through Android's MediaPlayer on an inner TextureView. setVideoPath releases any
 * old player, shows the cover and buffering views and prepares asynchronously; once the source is
 * prepared, both views hide. Until then, start, seekTo and pause do nothing. The aspect ratio and
 * AVOptions are only stored and never applied, and onPrepared always gets 0 rather than a measured
 * prepare time.
 */
public class PLVideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private MediaPlayer player;
    private View coverView;
    private View bufferingIndicator;
    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private boolean prepared;
    private boolean rendered;
    private boolean looping;
    private int aspectRatio;
    private AVOptions options;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setAVOptions(AVOptions avOptions) {
        options = avOptions;
    }

    public void setLooping(boolean loop) {
        looping = loop;
        if (player != null) player.setLooping(loop);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setVideoPath(String path) {
        release();
        prepared = false;
        rendered = false;
        show(coverView, true);
        show(bufferingIndicator, true);
        player = new MediaPlayer();
        player.setLooping(looping);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            show(bufferingIndicator, false);
            show(coverView, false);
            if (preparedListener != null) preparedListener.onPrepared(0);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            show(bufferingIndicator, false);
            return true;
        });
        try {
            player.setDataSource(path);
            if (textureView.isAvailable()) player.setSurface(new Surface(textureView.getSurfaceTexture()));
            player.prepareAsync();
        } catch (Exception e) {
            show(bufferingIndicator, false);
        }
    }

    public void start() {
        if (player == null || !prepared) return;
        player.start();
        if (!rendered) {
            rendered = true;
            post(() -> {
                if (infoListener != null) infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    public void seekTo(long msec) {
        if (player != null && prepared) player.seekTo((int) msec);
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static void show(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
