/*
 * Tests push-to-talk radio on the main screen's action bar button. A long press asks for the
 * record-audio permission on first use, then starts recording, shows "Recording..." and disables
 * the button. Releasing restores the button and sends the clip to the server as a "radio 7" socket
 * event. The shadow MediaPlayer is given fixed durations so the sound played around recording has
 * a known length, and the main looper is advanced by hand to step past it. Dispatched radio is
 * checked for playback both with the home screen resumed and paused.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.zensatra.drivermodule.activity.MainActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Radio push-to-talk. */
public class RadioTest extends DriverAppTestCase {

    /**
     * Counts how often the shadow player is asked for media info, one per sound opened. It is
     * shared between the provider below and the wait conditions.
     */
    private final AtomicInteger soundsOpened = new AtomicInteger();

    private void countSounds() {
        // Every data source reports a 100 ms duration with no preparation delay, and each lookup
        // bumps the counter.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                soundsOpened.incrementAndGet();
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    @Test
    public void pressAndHoldRecordsAndReleaseBroadcasts() throws Exception {
        MainActivity main = goOnDuty();
        ImageButton mic = (ImageButton) main.getSupportActionBar().getCustomView().findViewById(R.id.btn_radio);

        // No permission is held yet, so this press only requests it, with request code 3.
        mic.performLongClick();
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // With permission granted, the long press is consumed and recording starts.
        assertTrue(mic.performLongClick());
        assertEquals("Recording...", main.getSupportActionBar().getSubtitle().toString());
        assertFalse(mic.isClickable());
        // 200 ms of looper time passes the 100 ms sound before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // An ACTION_UP ends the hold, and the 600 ms idle lets the stop and send steps posted to
        // the main looper run.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(mic.isClickable());
        assertEquals("", main.getSupportActionBar().getSubtitle().toString());
        waitFor(() -> server.socketEvents().contains("radio 7"));
    }

    /**
     * Goes on duty with recording allowed and every sound lasting soundMillis, then returns the
     * radio button.
     */
    private ImageButton micOnDuty(int soundMillis) throws Exception {
        MainActivity main = goOnDuty();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(soundMillis, 0);
            }
        });
        return (ImageButton) main.getSupportActionBar().getCustomView().findViewById(R.id.btn_radio);
    }

    /**
     * Ends the hold and advances 600 ms of main-looper time.
     */
    private static void release(ImageButton mic) {
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void releaseBeforeTheBeepEndsResetsTheButton() throws Exception {
        // A 1000 ms sound outlasts the 600 ms release wait, so the release lands while the sound
        // is still playing.
        ImageButton mic = micOnDuty(1000);

        assertTrue(mic.performLongClick());
        release(mic);
        assertTrue(mic.isClickable());
        assertEquals("", home.get().getSupportActionBar().getSubtitle().toString());

        // Runs out the rest of the sound; a new long press must still start recording afterwards,
        // so the early release may not leave the button stuck.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(mic.performLongClick());
    }

    @Test
    public void recordingAgainBeforeTheReplyBroadcastsBoth() throws Exception {
        ImageButton mic = micOnDuty(100);
        // Stopping the shared Volley queue holds back the first clip's upload, so the second
        // recording starts before any reply arrives.
        RequestQueue queue = DriverModuleController.getInstance().getRequestQueue(app);
        mic.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        queue.stop();
        release(mic);

        mic.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        queue.start();
        // Waits until a single file ending in _radio.tmp is left in the cache directory before the
        // second release.
        waitFor(() -> app.getCacheDir().list((folder, name) -> name.endsWith("_radio.tmp")).length == 1);
        release(mic);

        // Both clips must reach the server as two separate radio events.
        waitFor(() -> Collections.frequency(server.socketEvents(), "radio 7") == 2);
    }

    @Test
    public void dispatchRadioPlaysOnScreenOrInTheService() throws Exception {
        goOnDuty();
        countSounds();

        // The stream value is passed through unchanged; the test only counts that one sound is
        // opened for it.
        dispatch("radio", "{\"stream\": \"UklGRiQAAABXQVZF\"}");
        waitFor(() -> soundsOpened.get() == 1);

        // With the home screen paused, the second message is played by the service instead, and it
        // must still open a sound.
        home.pause();
        dispatch("radio", "{\"stream\": \"UklGRiQAAABXQVZF\"}");
        waitFor(() -> soundsOpened.get() == 2);
    }
}
