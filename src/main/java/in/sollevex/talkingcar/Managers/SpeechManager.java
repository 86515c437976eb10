/*
 * Plays trigger messages either as an audio source through MediaPlayer or as spoken text through
 * TextToSpeech, and tells listeners when playback makes speech busy and when it is free again.
 * speak starts playback only if nothing is playing; the end of either kind of playback goes
 * through onCompletion, which waits the delay chosen in speak on a Timer before reporting
 * availability on the main thread. The players, the busy flag, the owner and the listener set are
 * static, so instances share them, and the owning instance's onStop releases the players.
 */
package in.sollevex.talkingcar.Managers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import in.sollevex.talkingcar.Models.TriggersModel;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SpeechManager implements TextToSpeech.OnInitListener, MediaPlayer.OnCompletionListener{

    private static final String TAG = "SpeechM";
    /**
     * Players and listeners are static, so all instances share them. The newest instance owns the
     * players: its constructor releases an older owner's players (a screen starts before the one
     * it replaces stops) and makes fresh ones, and only the owner's onStop releases and nulls them.
     */
    private static Context mContext;
    /**
     * Created in the constructor only when null; the engine finishes starting later, in onInit.
     */
    private static TextToSpeech ttsPlayer;
    private static MediaPlayer mplayer;
    // volatile: written on the speech engine's thread, read on the main thread
    private static volatile boolean isSpeaking;
    private static SpeechManager owner;
    /**
     * Shared by all instances, so listeners stay registered when a new instance takes ownership of
     * the players.
     */
    private static Set<SpeechStateListener> mListeners = Collections.newSetFromMap(new ConcurrentHashMap<SpeechStateListener, Boolean>(1));

    /**
     * Trigger and auto-trigger types of the last message accepted by speak, reported with each
     * state change.
     */
    private int lastPlayedTrigger;
    private int lastPlayedAutoTrigger;
    /**
     * Wait between the end of playback and the availability notice, set on each speak call to
     * either mConfigDelay or 0.
     */
    private long mMillisecondsDelay;
    private long mConfigDelay;

    //POSTERS
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;

    public interface SpeechStateListener {
        void onStateChange(boolean isAvailable, int lastPlayedTrigger, int lastPlayedAutoTrigger);
    }

    public void registerListener(SpeechStateListener listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(SpeechStateListener listener){
        if(listener != null){
            mListeners.remove(listener);
        }
    }

    /**
     * The previous owner is stopped first, which nulls both players, so the null checks then
     * create fresh ones. The completion listener is set each time so media completions reach this
     * instance.
     */
    public SpeechManager(Context context, MainThreadPoster mainThreadPoster, BackgroundThreadPoster backgroundThreadPoster, long delay){
            SpeechManager.mContext = context;
            mConfigDelay = delay;
            mMainThreadPoster = mainThreadPoster;
            mBackgroundThreadPoster = backgroundThreadPoster;
            if(owner != null){
                owner.onStop();
            }
            owner = this;
            if(ttsPlayer == null){
                ttsPlayer = new TextToSpeech(context, this);
            }
            if(mplayer == null){
                mplayer = new MediaPlayer();
            }
            mplayer.setOnCompletionListener(this);
    }

    /**
     * Called once the engine has started, and the busy flag is cleared either way. The progress
     * listener is attached only on success, so after a failed start spoken messages get no onStart
     * or onDone callbacks.
     */
    @Override
    public void onInit(int status) {
        isSpeaking = false;
        if(status == TextToSpeech.SUCCESS){
            ttsPlayer.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    // Spoken messages report busy here, while audio sources report busy in speak
                    // itself.
                    isSpeaking = true;
                    notifyStateChanged(false, lastPlayedTrigger, lastPlayedAutoTrigger);
                }

                @Override
                public void onDone(String s) {
                    Log.d(TAG, "Sending on done");
                    isSpeaking = false;
                    // Spoken messages end through the same path as audio sources, so both get the
                    // same delayed availability notice.
                    onCompletion(mplayer);
                }

                @Override
                public void onError(String s) {
                    // A failed utterance ends like a finished one, so later speak calls go on.
                    isSpeaking = false;
                    onCompletion(mplayer);
                }
            });
        }
    }

    /**
     * Only the owner releases the players; a stopped or replaced instance returns at once. Each
     * release is tried on its own, so a failure in one still lets the other run, and both fields
     * are nulled so the next constructor builds new players.
     */
    public void onStop(){
        if(owner != this){
            return;
        }
        owner = null;
        try {
            ttsPlayer.shutdown();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            mplayer.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        ttsPlayer = null;
        mplayer = null;
    }

    /**
     * Busy if either engine reports playing or the flag is set; the flag is raised in onStart and
     * cleared in onDone or onError.
     */
    public static boolean isSpeaking(){
        Log.d(TAG, "TTS: " + ttsPlayer.isSpeaking());
        Log.d(TAG, "mplayer: " + mplayer.isPlaying());
        Log.d(TAG, "var: " + isSpeaking);
        return ttsPlayer.isSpeaking() || mplayer.isPlaying() || isSpeaking;
    }

    /**
     * A message that arrives while busy is dropped rather than queued, and the last-played types
     * keep their old values.
     */
    public void speak(TriggersModel trigger){
        if(!isSpeaking()){
            lastPlayedTrigger = trigger.trigger_type;
            lastPlayedAutoTrigger = trigger.auto_trigger_type;
            // Trigger type 1 or 4 with an auto type above 2 other than 7 waits mConfigDelay; auto
            // type 1, 2 or 7, or any other trigger type, waits 0. For example, trigger type 4 with
            // auto type 5 waits the configured delay, while auto type 7 waits 0.
            if(lastPlayedTrigger == 1 || lastPlayedTrigger == 4) {
                if (lastPlayedAutoTrigger > 2 && (lastPlayedAutoTrigger != 7)) {
                    mMillisecondsDelay = mConfigDelay;
                } else{
                    mMillisecondsDelay = 0;
                }
            }else{
                mMillisecondsDelay = 0;
            }
            Log.d(TAG, "Speaking: " + trigger.voice + trigger.message);
            if(trigger.message_type == 1){
                notifyStateChanged(false, lastPlayedTrigger, lastPlayedAutoTrigger);
                try {
                    // reset lets the single shared player take a new source after an earlier one;
                    // prepare blocks until the source is ready, then start plays it.
                    mplayer.reset();
                    mplayer.setDataSource(trigger.voice);
                    mplayer.prepare();
                    mplayer.start();
                }catch (IOException e){
                    e.printStackTrace();
                    // A file that cannot be played ends at once, as if it had played.
                    onCompletion(mplayer);
                }
            }else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops anything the engine still had queued. The four-argument
                    // form needs API 21, and its utterance id is fixed because the progress
                    // callbacks ignore it.
                    ttsPlayer.speak(trigger.message, TextToSpeech.QUEUE_FLUSH, null, "DD");
                }else{
                    ttsPlayer.speak(trigger.message, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }else{
            Log.d(TAG, "Bro its stuck");
        }

    }

    /**
     * Runs for both players: MediaPlayer calls it when a file ends, and the utterance callbacks
     * and speak's failure path call it directly.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // The delay is read when the background task runs. Each completion starts a new
                // Timer thread, which ends once it has run, and the result is posted back to the
                // main thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Log.d(TAG, "Notifying after 20 secs");
                        notifyStateChanged(true, lastPlayedTrigger, lastPlayedAutoTrigger);
                    }
                }, mMillisecondsDelay);
            }
        });
    }

    /**
     * Captures the values at call time and calls every listener on the main thread; available is
     * false when playback starts and true once the delay after its end has passed.
     */
    public void notifyStateChanged(final boolean available, final int lastPlayedTrigger, final int lastPlayedAutoTrigger) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Sizeof Listeners: " + mListeners.size());
                for(SpeechStateListener listener: mListeners) {
                    listener.onStateChange(available, lastPlayedTrigger, lastPlayedAutoTrigger);
                }
            }
        });
    }
}
