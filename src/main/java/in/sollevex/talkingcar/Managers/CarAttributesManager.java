/*
 * Talks to an OBD adapter through TcpClient: once the socket reports connected it runs a
 * three-step AT handshake, one command per reply, then polls repeatedly with "010C0D" and turns
 * each reply into rpm, speed and acceleration for registered listeners. startConnection must come
 * first, since it builds the client and the handshake status list. onSocketStatusChange starts the
 * handshake through initiate, and onMessageReceived either advances it or re-arms polling. The
 * flags initiated and receiveStatus are shared by the background poster and Timer threads and
 * decide which of the two phases a reply belongs to. Listener callbacks run on the main poster.
 */
package in.sollevex.talkingcar.Managers;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.util.Log;

import in.sollevex.talkingcar.Background.TcpClient;
import in.sollevex.talkingcar.Models.CarAttributes;
import in.sollevex.talkingcar.Models.CommandStatusModel;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CarAttributesManager implements TcpClient.OBDListener {

    private static final String TAG = "ATTRMAN";
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;
    private ContentResolver mContentResolver;
    // volatile: set and read on the background poster and on Timer threads
    private volatile boolean initiated, isRunning, receiveStatus;
    private TcpClient OBDClient;
    /**
     * Zero means no reading has been parsed yet, so the first reading carries no acceleration.
     */
    private long lastCommTime = 0;
    /**
     * Milliseconds to wait after the handshake finishes before the first poll is queued.
     */
    private long mDelay = 0;
    private int lastSpeed = 0, lastRpm = 0;
    /**
     * Sent in this order; acknowledging the last entry is what marks the handshake complete.
     */
    private String[] initCommands = new String[] {"ATZ", "ATSP0", "ATE1"};
    /**
     * One acknowledgement flag per init command, in the same order as initCommands.
     */
    private List<CommandStatusModel> initCommandStatus;

    /**
     * Observers
     */
    private Set<CarAttributesListener> mListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<CarAttributesListener, Boolean>(1));

    //----------------------------------------------------------------------------------------------
    //------ constructor ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    public CarAttributesManager(ContentResolver contentResolver,
                                MainThreadPoster mainThreadPoster,
                                BackgroundThreadPoster backgroundThreadPoster,
                                long delay) {
        mDelay = delay;
        mContentResolver = contentResolver;
        mMainThreadPoster = mainThreadPoster;
        mBackgroundThreadPoster = backgroundThreadPoster;

        initCommandStatus = new ArrayList<>();
    }

    //----------------------------------------------------------------------------------------------
    // observers
    // ---------------------------------------------------------------------------------------------

    public void registerListener(CarAttributesListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(CarAttributesListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public interface CarAttributesListener {

        void onChange(CarAttributes car);

        void onConnectionStatusChange(boolean status);
    }

    //----------------------------------------------------------------------------------------------
    // Data Fetch
    //----------------------------------------------------------------------------------------------
    public void startConnection(){
        // Resets the handshake so a reconnect sends all three commands again.
        initiated = false;
        initCommandStatus = new ArrayList<>();
        for(String s: initCommands){
            initCommandStatus.add(new CommandStatusModel(s, false));
        }

        Log.d(TAG, "DictSize: "+initCommandStatus.toArray());
        OBDClient = new TcpClient(mContentResolver, mMainThreadPoster, mBackgroundThreadPoster);
        // Registered before CreateSocket so socket status and replies from the new client reach
        // this manager.
        OBDClient.registerListener(this);
        OBDClient.CreateSocket();
    }

    public void stopConnection(){
        // Exceptions are swallowed, including the NullPointerException raised when startConnection
        // was never called.
        try{
            OBDClient.unregisterListener(this);
            OBDClient.stopClient();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each call sends at most one command, after a 1 s delay on a new Timer thread, which ends
     * once it has run. The next command is sent when onMessageReceived sees an acknowledgement and
     * calls this again.
     */
    public void initiate(){
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if(!initiated) {
                            // send the first init command that is not yet acknowledged
                            for (CommandStatusModel val : initCommandStatus) {
                                Log.d(TAG, "XSTAT: " + val.command);
                                if (!val.status) {
                                    Log.d(TAG, "SENDING INIT COMM: " + val.command);
                                    OBDClient.sendMessage(val.command + "\r");
                                    break;
                                }
                            }
                        }
                        else{
                            // Once the handshake is done, a later initiate call starts polling
                            // instead.
                            Log.d(TAG, "Initiated Already");
                            StartReceiving("010C0D");
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Sends the command 1 s later, only while initiated and receiveStatus are set. Each reply sets
     * receiveStatus and the send clears it, so a new poll goes out only after the previous one was
     * answered.
     */
    public void StartReceiving(final String command){
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // When either flag is false the call does nothing and schedules no timer.
                if(receiveStatus && initiated){
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // Checked again because the flag may have changed during the 1 s wait.
                            // Checked and cleared under a lock, so of two polls due at once only
                            // one is sent.
                            synchronized (CarAttributesManager.this) {
                                if(receiveStatus) {
                                    receiveStatus = false;
                                    OBDClient.sendMessage(command+"\r");
                                }
                            }

                        }
                    }, 1000);
                }

            }
        });

    }

    @Override
    public void onMessageReceived(final String message) {

        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "RESP: "+message);
                if(!initiated) {
                    for (CommandStatusModel val : initCommandStatus) {
                        Log.d(TAG, "CHecking for "+val.command+" "+val.status);
                        // The first pending command counts as acknowledged when the reply contains
                        // its text, when a reply to ATZ contains "ELM", or when the reply contains
                        // "OK" at all. Since commands are sent in list order, that first pending
                        // entry is the one last sent.
                        if(!val.status && ((message.contains(val.command) || (val.command.equals("ATZ") && message.contains("ELM")))
                                || message.contains("OK"))){
                            val.status = true;
                            if(val.command == initCommands[initCommands.length-1]){
                                // After the last command, polling is armed and the first poll is
                                // queued after mDelay ms, plus the 1 s wait inside StartReceiving.
                                initiated = true;
                                Log.d(TAG, "FINALLY waiting for BLE");
                                receiveStatus = true;
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        timer.cancel();
                                        StartReceiving("010C0D");
                                    }
                                }, mDelay);
                            }
                            else
                                initiate();
                            // Returning here keeps handshake replies out of parseOBDMessage.
                            return;
                        }

                    }
                }
                // Re-arms polling so the next request can go out, even when the reply cannot be
                // parsed.
                receiveStatus = true;
                StartReceiving("010C0D");
                CarAttributes car = parseOBDMessage(message);
                notifyAttributeChange(car);
            }
        });

    }

    @Override
    public void onSocketStatusChange(final boolean status) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // A connected status starts or resumes the handshake through initiate; listeners
                // hear every change, connected or not.
                if(status)
                    initiate();
                for (CarAttributesListener listener : mListeners) {
                    listener.onConnectionStatusChange(status);
                }
            }
        });

    }

    //----------------------------------------------------------------------------------------------
    // Notifiers
    //----------------------------------------------------------------------------------------------
    private void notifyAttributeChange(final CarAttributes car){
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (CarAttributesListener listener : mListeners) {
                    listener.onChange(car);
                }
            }
        });
    }


    /**
     * Reads the reply from its first "41", drops the ">" prompt together with the character before
     * it, then strips spaces and carriage returns. Example: "410C1AF80D3C\r>" becomes
     * "410C1AF80D3C". The four hex digits after "0C", 1AF8 = 6904, give rpm 6904 / 4 = 1726 with
     * integer division, and the last two, 3C, give speed 60.
     */
    public CarAttributes parseOBDMessage(String message){
        CarAttributes carAttributes = new CarAttributes();
        if(message.contains("41")) {
            String attrString = message.substring(message.indexOf("41"));
            if (attrString.contains(">"))
                attrString = attrString.substring(0, attrString.indexOf(">") - 1);
            attrString = attrString.replace(" ", "").replace("\r", "");
            String rpmString = attrString.substring(attrString.indexOf("0C") + 2, attrString.indexOf("0C") + 6);
            String speedString = attrString.substring(attrString.length() - 2);
            carAttributes.rpm = Integer.parseInt(rpmString, 16) / 4;
            carAttributes.speed = Integer.parseInt(speedString, 16);
            // Acceleration is speed change per second: going from 50 to 60 over 2000 ms gives 10 *
            // 1000 / 2000 = 5.0.
            if(lastCommTime != 0)
                carAttributes.acceleration = ((double) ((carAttributes.speed - lastSpeed)*1000))/(SystemClock.elapsedRealtime() - lastCommTime) ;

            Log.d(TAG, "Car: "+carAttributes.rpm+" "+carAttributes.speed+" "+carAttributes.acceleration);
            // The last speed and time are kept only for replies that contain "41"; other replies
            // return default attributes and leave them unchanged.
            lastSpeed = carAttributes.speed;
            lastCommTime = SystemClock.elapsedRealtime();
        }
        return carAttributes;
    }
}
