package com.elmetra.tvsport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elmetra.tvsport.widget.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.KeyValueStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash animation ends, a first run shows the notice for use, a later run goes to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashNoticeTest {

    private Intent nextStarted(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return next;
    }

    private String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsNoticeAndAgreeKeepsTheFlag() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NoticeForUseMainActivity.class.getName(), started(nextStarted(5000)));
        assertTrue(splash.isFinishing());

        NoticeForUseMainActivity notice = Robolectric.buildActivity(NoticeForUseMainActivity.class).setup().get();
        notice.findViewById(R.id.userAgreementBtn).performClick();
        Intent web = nextStarted(0);
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertTrue(web.getStringExtra("url").endsWith("/userAgreement"));

        notice.findViewById(R.id.agreeBt).performClick();
        assertEquals(MainActivity.class.getName(), started(nextStarted(0)));
        assertTrue(notice.isFinishing());
        assertTrue(new KeyValueStore().getBoolean("NOTICE_FOR_USE", false));

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started(nextStarted(5000)));
    }

    @Test
    public void refuseAsksAgainAndExitKeepsTheNoticeForNextRun() throws Exception {
        NoticeForUseMainActivity notice = Robolectric.buildActivity(NoticeForUseMainActivity.class).setup().get();
        notice.findViewById(R.id.refuseBt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirmFirstBtn).performClick();
        assertTrue(notice.isFinishing());
        assertFalse(new KeyValueStore().getBoolean("NOTICE_FOR_USE", true));
    }
}
