package com.elmetra.tvsport.start;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * What the TV does for playback under Robolectric: its media player opens the app's raw sounds and any file
 * that exists (it decodes none: each plays as a half-second clip; a missing file fails to open), and its
 * clock is the app's clock, so RxJava's computation timers (the course countdown) run in app time, on the
 * main looper. The course player's package is instrumented (robolectric.properties), so that its wall clock
 * (System.currentTimeMillis) is the app's clock too. Its media player is {@link LoopingMediaPlayer}.
 */
public final class TvPlayback {
    static final int CLIP_MILLIS = 500;

    private TvPlayback() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = path(source);
            boolean opens = path.startsWith("android.resource://") || new File(path).isFile();
            return opens ? new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0) : null;
        });
        Scheduler appClock = new AppClockScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> appClock);
    }

    private static String path(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric's media player, but a looping clip is pending once: Robolectric's own, at a looping clip's end,
     * schedules its next end twice (the completion event restarts the clip, which schedules it, and then its event
     * handler schedules it again), so the pending ends double with each loop and a video looping through a step
     * floods the main looper. Here a playback event is scheduled in the place of the same one still pending.
     */
    @Implements(MediaPlayer.class)
    public static class LoopingMediaPlayer extends ShadowMediaPlayer {
        @Override
        public void postEventDelayed(MediaEvent e, long delay) {
            try {
                Field f = ShadowMediaPlayer.class.getDeclaredField("handler");
                f.setAccessible(true);
                ((Handler) f.get(this)).removeMessages(MEDIA_EVENT, e);
            } catch (ReflectiveOperationException x) {
                throw new AssertionError(x);
            }
            super.postEventDelayed(e, delay);
        }
    }

    /** Runs work on the main looper, timed by the app's clock (SystemClock.uptimeMillis). */
    private static final class AppClockScheduler extends Scheduler {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public long now(TimeUnit unit) {
            return unit.convert(SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public Worker createWorker() {
            return new Worker() {
                private final CompositeDisposable tasks = new CompositeDisposable();

                @Override
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    if (tasks.isDisposed()) return Disposables.disposed();
                    Disposable[] self = new Disposable[1];
                    Runnable task = () -> {
                        if (tasks.delete(self[0])) run.run();
                    };
                    self[0] = Disposables.fromRunnable(() -> handler.removeCallbacks(task));
                    tasks.add(self[0]);
                    handler.postDelayed(task, unit.toMillis(delay));
                    return self[0];
                }

                @Override
                public long now(TimeUnit unit) {
                    return AppClockScheduler.this.now(unit);
                }

                @Override
                public void dispose() {
                    tasks.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return tasks.isDisposed();
                }
            };
        }
    }
}
