/*
 * Implements push-to-talk radio: a long press on the mic button records microphone audio to a temp
 * file in the cache directory, and releasing the button sends it Base64-encoded through ApiRadio.
 * The recorder, its temp file and the isRecording flag are state shared by startRecording,
 * stopRecording and resetMediaRecorder. When a recorder exists, resetMediaRecorder releases it and
 * clears both the field and the flag. stopRecording does its work half a second after it is
 * called, on a timer. play decodes Base64 audio, writes it to a temp file and plays it through a
 * MediaPlayer.
 */
package com.zensatra.drivermodule.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.api.ApiRadio;
import com.zensatra.drivermodule.utils.Permissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class RadioService {

    /**
     * Null when no recorder is prepared or running; set by getMediaRecorderInstance and cleared by
     * resetMediaRecorder.
     */
    MediaRecorder mMediaRecorder = null;
    /**
     * The file the current recording is written to; stopRecording reads it after the recorder has
     * stopped.
     */
    private File mRecorderTmpFile;

    /**
     * Set at the start of startRecording and cleared by resetMediaRecorder; stopRecording
     * broadcasts only when this is true and a recorder exists.
     */
    boolean isRecording = false;

    /**
     * Builds and prepares a fresh recorder writing AAC audio to a new temp file, replacing both
     * fields. On a setup failure the cleanup nulls the field and deletes the file, so the method
     * returns null.
     */
    private MediaRecorder getMediaRecorderInstance(Context context) {

        mMediaRecorder = new MediaRecorder();
        try {
          // MediaRecorder requires this order: audio source, then output format, then encoder and
          // output file, then prepare.
          mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
          mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
          mRecorderTmpFile = File.createTempFile("zensatra_", "_radio.tmp", context.getCacheDir());
          FileOutputStream fos = new FileOutputStream(mRecorderTmpFile);

          mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

          mMediaRecorder.setOutputFile(fos.getFD());
          mMediaRecorder.prepare();
          // The prepared recorder holds its own copy of the descriptor.
          fos.close();

        } catch (IllegalStateException e) {
          Log.e("startRecording", "IllegalStateException " + e.getMessage());
          this.resetMediaRecorder();
          this.clearRecorderTempFile();
        }
        catch (IOException ex) {
            Log.e("startRecording", "IOException " + ex.getMessage());
            this.resetMediaRecorder();
            this.clearRecorderTempFile();
        }

        return mMediaRecorder;
    }



    /**
     * Recording state lives in a separate RadioService created here and captured by both
     * listeners, not in the instance this is called on. The button's clickable flag marks a
     * session: the long press sets it false and the stop callback sets it true again.
     */
    public void initializeRadioButton(final ImageButton radioButton, final ActionBar toolbar, final Context context) {

        if (radioButton != null) {
            final RadioService mRadioService = new RadioService();

            radioButton.setImageResource(R.drawable.ic_action_mic);

            radioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A release while the button is unclickable ends a session begun by a long
                    // press; other touch events only pass through.
                    if (event.getAction() == MotionEvent.ACTION_UP && !radioButton.isClickable()) {
                        mRadioService.stopRecording(new RadioOnStopRecordingCallback() {

                            @Override
                            public void onStopRecording(Boolean stopped) {
                                radioButton.setClickable(true);
                                DriverModuleController.getInstance().playSound(R.raw.beep_short_off, context);

                                toolbar.setSubtitle("");

                                radioButton.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorAccent));

                            }

                        }, context);
                    }
                    // Returning false leaves the event to the view's own handling, which is what
                    // detects the long press.
                    return false;
                }
            });


            radioButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    boolean hasRecordingStarted = false;

                    // From API 23 the microphone permission is granted at run time; without it a
                    // request is made and nothing is recorded on this press.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.hasMicrophonePermission(context)) {

                        Permissions.requestMicrophonePermission(context);

                    } else {

                        if (!mRadioService.isRecording()) {

                            radioButton.setClickable(false);

                            toolbar.setSubtitle(Html.fromHtml("<font color=\"#FF4444\">Recording...</font>"));

                            radioButton.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorDanger));

                            // Recording begins in the start beep's completion callback, after the
                            // sound has finished.
                            DriverModuleController.getInstance().playSound(R.raw.beep_short_on, new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // start recording, unless the press already ended and the
                                    // button was reset
                                    if (!radioButton.isClickable()) {
                                        mRadioService.startRecording(context);
                                    }
                                }

                            }, context);

                            hasRecordingStarted = true;
                        }
                    }

                    // True consumes the long press only when a session began; otherwise the event
                    // is left unhandled.
                    return hasRecordingStarted;
                }

            });

        }

    }


    /**
     * stop() throws IllegalStateException when the recorder never started; the catch still resets
     * and releases it, so the field and flag are cleared either way.
     */
    private void resetMediaRecorder() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                isRecording = false;

            } catch (IllegalStateException e) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                isRecording = false;
                e.printStackTrace();
            }
        }
    }


    private void clearRecorderTempFile() {
        if (mRecorderTmpFile != null) {
            mRecorderTmpFile.delete();
            mRecorderTmpFile = null;
        }
    }



    public void play(String base64Data, final MediaPlayer.OnCompletionListener onPlayComplete, Context context) {
        try {

            // Only the exact text data:audio/wav;base64 is removed before decoding; data without
            // that prefix is decoded as given.
            byte[] decoded = Base64.decode(base64Data.replace("data:audio/wav;base64", ""), Base64.DEFAULT);

            File rawTemp = File.createTempFile("zensatra_", "_radio.tmp", context.getCacheDir());

            FileOutputStream fos = new FileOutputStream(rawTemp);
            fos.write(decoded);
            fos.close();

            FileInputStream fis = new FileInputStream(rawTemp);


            MediaPlayer mplayer = new MediaPlayer();
            mplayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            mplayer.reset();

            // The player takes the descriptor, so the input stream can be closed before prepare.
            mplayer.setDataSource(fis.getFD());
            fis.close();
            mplayer.prepare();
            mplayer.start();

            // The player is released once it has played.
            mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (onPlayComplete != null) {
                        onPlayComplete.onCompletion(mp);
                    }
                    mp.release();
                }
            });

            // The temp file is removed once playback has started; an IOException above is only
            // logged, and the caller's listener then never runs.
            rawTemp.delete();

        } catch (IOException e) {
            Log.e("exception", e.getMessage());
        }

    }




    /**
     * A call while a recording is active does nothing. The flag is set before setup, and a setup
     * failure clears it again through resetMediaRecorder.
     */
    public void startRecording(Context context) {

        //if not already started recording
        if (!isRecording) {

            try {
                isRecording = true;

                MediaRecorder mRecorder = getMediaRecorderInstance(context);
                // the recorder is null when its setup failed
                if (mRecorder != null) {
                    // An IllegalStateException from start is caught below and tears down the
                    // recorder and the temp file.
                    mRecorder.start();
                }


            } catch (IllegalStateException e) {
                Log.e("startRecording", "IllegalStateException " + e.getMessage());

                this.resetMediaRecorder();
                this.clearRecorderTempFile();
            }

        }
    }



    public void stopRecording(final RadioOnStopRecordingCallback callback, final Context context) {

        // One 500 ms countdown; onTick does nothing and all work is in onFinish, so the recorder
        // keeps capturing for half a second after the release.
        new CountDownTimer(500, 500) {

            public void onTick(long num)
            {

            }

            public void onFinish()
            {

                try {
                    // The broadcast happens only when a recording is active. Otherwise only the
                    // callback runs, with false, so the button is reset all the same.
                    if (mMediaRecorder != null && isRecording) {

                        //inform the app to reset radio button to clickable
                        if (callback != null) {
                            // The callback fires before the recorder is torn down, so the button
                            // resets even if reading or sending fails below.
                            callback.onStopRecording(true);
                        }

                        //reset the recording
                        resetMediaRecorder();

                        FileInputStream fis = new FileInputStream(mRecorderTmpFile);
                        // The whole file is read by one read call into a buffer sized to its
                        // length.
                        byte[] bytes = new byte[(int) mRecorderTmpFile.length()];
                        fis.read(bytes);
                        fis.close();
                        // NO_WRAP yields a single Base64 line with no line breaks.
                        String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);

                        // A new recording may replace the field before the response arrives.
                        final File recordedFile = mRecorderTmpFile;
                        ApiRadio apiRadio = new ApiRadio(context);
                        apiRadio.broadcast(base64Data, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The recording's temp file is deleted only when the broadcast
                                    // response arrives.
                                    recordedFile.delete();

                                } catch (Exception ex) {
                                    Log.e("apiRadio Exception:", ex.toString());
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onStopRecording(false);
                    }
                } catch (IllegalStateException e) {
                    Log.e("stopRecording", "IllegalStateException " + e.toString());
                    e.printStackTrace();

                    // Each failure is logged and the recorder released; the temp file is left in
                    // place.
                    resetMediaRecorder();
                }
                catch (IOException e) {
                    Log.e("stopRecording", "IOException " + e.toString());
                    e.printStackTrace();

                    resetMediaRecorder();

                }
                catch (RuntimeException e) {
                    // Any other runtime failure in onFinish, such as a missing temp file, ends in
                    // the same teardown.
                    Log.e("stopRecording", "RuntimeException " + e.toString());
                    e.printStackTrace();

                    resetMediaRecorder();

                }
            }
        }.start();
    }


    public boolean isRecording() {
        return this.isRecording;
    }


    /**
     * Reports the end of a stop: true when an active recording was stopped and its broadcast
     * begun, false when there was nothing to stop.
     */
    public interface RadioOnStopRecordingCallback {
        void onStopRecording(Boolean stopped);
    }


}
