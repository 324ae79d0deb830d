/*
 * Holds the driver module's process-wide state in one instance made on first use. The Volley
 * request queue is built once on the application context, and screens and services read and write
 * the visibility flag and the last socket job. The navigation item is kept in a static. Toasts and
 * speech are posted to the main looper so any thread may call them, and text-to-speech is built on
 * first use and speaks pending text once its init reports success. Each sound gets its own
 * MediaPlayer, which releases itself when the sound ends.
 */
package com.zensatra.drivermodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zensatra.driver.AppController;
import com.zensatra.drivermodule.model.JobObject;

/**
 * Process-wide state of the driver module: the shared request queue, the API base URL, the
 * session's preferences, toasts and sounds, whether a screen is showing, and the last job that
 * came in over the socket.
 */
public class DriverModuleController {

    /**
     * Name of the private preferences file that every caller of getSharedPreferences shares, so
     * all of them see the same keys.
     */
    private static final String PREF_NAME = "ZensaTraPrefs";

    private static DriverModuleController sInstance;
    /**
     * Static, unlike the rest of the state; 0 is its default and means no item has been recorded,
     * which BaseActivity treats as nothing to check.
     */
    private static int sCurrentNavigationView;

    private RequestQueue mRequestQueue;
    /**
     * Only stored and returned here; setSocketJob replaces it and accepts null.
     */
    private JobObject mSocketJob;
    /**
     * Set true in BaseActivity.onResume and false in onPause, so it tells whether a screen of the
     * module is in front.
     */
    private boolean mActivityVisible;
    private TextToSpeech mTextToSpeech;
    /**
     * Stays false until onInit reports SUCCESS; while it is false, speakPending says nothing.
     */
    private boolean mTextToSpeechReady;
    /**
     * Holds at most one text, so a call made before the engine is ready replaces any text still
     * waiting.
     */
    private String mPendingSpeech;

    /**
     * Synchronized so two threads making the first call at the same moment cannot create two
     * instances.
     */
    public static synchronized DriverModuleController getInstance() {
        if (sInstance == null) {
            sInstance = new DriverModuleController();
        }
        return sInstance;
    }

    /**
     * The queue is made on the first call and reused after that; it uses the application context,
     * so it does not hold on to the screen that asked first.
     */
    public synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The dispatch server's address, from the api_base_url setting.
     */
    public String getBaseUrl() {
        // Reads the string through AppController's instance, so the host Application's onCreate
        // must have run first.
        return AppController.getInstance().getString(R.string.api_base_url);
    }

    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void makeShortToast(String message, Context context) {
        showToast(message, Toast.LENGTH_SHORT, context);
    }

    public void makeLongToast(String message, Context context) {
        showToast(message, Toast.LENGTH_LONG, context);
    }

    /**
     * Socket and network threads call in too, so the toast is posted to the main thread.
     */
    private void showToast(final String message, final int duration, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    public boolean activityIsVisible() {
        return mActivityVisible;
    }

    public void setActivityVisible(boolean visible) {
        mActivityVisible = visible;
    }

    public JobObject getSocketJob() {
        return mSocketJob;
    }

    public void setSocketJob(JobObject job) {
        mSocketJob = job;
    }

    /**
     * Text said before the engine is ready is said once it is.
     */
    public void playTextToSpeech(final String text, Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Written on the main thread, where speakPending also reads it, so the two never
                // race.
                mPendingSpeech = text;
                if (mTextToSpeech == null) {
                    // The engine is created once, on the application rather than the caller's
                    // context; onInit comes back later and speaks whatever text is pending at that
                    // point.
                    mTextToSpeech = new TextToSpeech(AppController.getInstance(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            mTextToSpeechReady = status == TextToSpeech.SUCCESS;
                            speakPending();
                        }
                    });
                } else {
                    speakPending();
                }
            }
        });
    }

    private void speakPending() {
        if (mTextToSpeechReady && mPendingSpeech != null) {
            // QUEUE_ADD puts the text after any speech already playing instead of cutting it off;
            // the text also serves as its own utterance id.
            mTextToSpeech.speak(mPendingSpeech, TextToSpeech.QUEUE_ADD, null, mPendingSpeech);
            // Cleared so the same text is not said again on the next call.
            mPendingSpeech = null;
        }
    }

    public void playSound(int raw, Context context) {
        playSound(raw, null, context);
    }

    /**
     * The player is released when the sound ends, after onCompletion has run.
     */
    public void playSound(int raw, final MediaPlayer.OnCompletionListener onCompletion, Context context) {
        // create returns null when the resource cannot be played; then nothing sounds and the
        // caller's onCompletion is never called.
        MediaPlayer player = MediaPlayer.create(context, raw);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletion != null) {
                    onCompletion.onCompletion(mp);
                }
                // Released only after the caller's listener has run, so that listener can still
                // use the player.
                mp.release();
            }
        });
        player.start();
    }

    /**
     * The navigation drawer's checked item.
     */
    public static void setCurrentNavigationView(int navigationItemId) {
        sCurrentNavigationView = navigationItemId;
    }

    public static int getCurrentNavigationView() {
        return sCurrentNavigationView;
    }
}
