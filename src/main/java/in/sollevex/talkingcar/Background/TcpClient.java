/*
 * Keeps one TCP connection to an OBD adapter and passes its output on to registered listeners.
 * CreateSocket hands the work to a background thread, waits 1000 ms on a timer, closes any earlier
 * socket, opens a new one, starts the broadCastMessages poller and then reads characters into
 * mServerMessage until end of stream. The poller passes the gathered text on once no character has
 * arrived for more than 300 ms. The reading thread and the poller share mServerMessage, inittime
 * and mRun, and both stop when mRun turns false. Listener callbacks are posted to the main thread,
 * and sendMessage writes lines through the writer that the reading thread sets up.
 */
package in.sollevex.talkingcar.Background;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.util.Log;

import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class that provides raw socket communication with the backend server
 */
public class TcpClient {

    private static final String TAG = "TCP";
    /**
     * Static, so every TcpClient shares it; CreateSocket closes whatever socket it holds before
     * opening its own.
     */
    static Socket socket = null;
    private ContentResolver mContentResolver;
    // The OBD adapter's address; the system property obd.host points it elsewhere.
    private String SERVER_IP = System.getProperty("obd.host", "192.168.0.10"); //server IP address
    private int SERVER_PORT = 35000;
    // volatile: written by the reading thread, polled by broadCastMessages on another thread
    private volatile String mServerMessage = null;
    private PrintWriter mBufferOut;
    private BufferedReader mBufferIn;
    /**
     * True only while a connection is open. Both the reading loop and the poller run only while it
     * is true, and stopClient or a dropped connection clears it.
     */
    private volatile boolean mRun = false;
    /**
     * Elapsed-realtime stamp of the last character read. The poller compares it with the clock to
     * tell a finished burst of text from one still arriving.
     */
    private volatile long inittime;
    /**
     * A concurrent set, so listeners can be added or removed while the main thread iterates over
     * it.
     */
    private Set<OBDListener> mListeners = java.util.Collections.newSetFromMap(new ConcurrentHashMap<OBDListener, Boolean>(1));
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;


    public TcpClient(ContentResolver mResolver, MainThreadPoster mMainThreadPoster, BackgroundThreadPoster mBackgroundThreadPoster) {
        mContentResolver = mResolver;
        this.mMainThreadPoster = mMainThreadPoster;
        this.mBackgroundThreadPoster = mBackgroundThreadPoster;
    }

    public void registerListener(OBDListener mListener) {
        if (mListener != null && !mListeners.contains(mListener)) {
            Log.d(TAG, "Adding Again");
            mListeners.add(mListener);

        }
        // Reports the current state even when the listener was already present, so a new listener
        // learns whether the socket is already up.
        notifySocketState(mRun);
    }

    public void unregisterListener(OBDListener mListener) {
        if (mListener != null) {
            mListeners.remove(mListener);
        }
    }

    /**
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public void sendMessage(String message) {
        // Drops the message without sending when no connection has set up the writer yet, or when
        // the writer has reported an error.
        if (mBufferOut != null && !mBufferOut.checkError()) {
            mBufferOut.println(message);
            mBufferOut.flush();
        }
    }

    /**
     * Close the connection and release the members
     */
    public void stopClient() {

        // The flag is cleared first so the reading and polling loops stop. Closing the socket then
        // makes a read blocked on another thread throw, which runs that thread's finally block.
        mRun = false;
        try {
            // Before the first connection socket is null; the general catch absorbs the exception
            // that this raises.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    public void CreateSocket() {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {

                // Cleared before the delay so that a poller left from an earlier connection stops.
                mRun = false;

                final Timer cl_timer = new Timer();
                // The connect work runs 1000 ms later on the timer's own thread, not on the posted
                // background thread.
                cl_timer.schedule(new TimerTask() {
                    public void run() {
                        try {

                            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

                            Log.e("TCP Client", "C: Connecting...");
                            if (!(socket == null)) {

                                try {
                                    socket.close();
                                    Log.d(TAG, "socket Closed");
                                    Log.d(TAG, "socket destroyed" + socket.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                notifySocketState(false);
                            }

                            Socket mSocket = socket = new Socket(serverAddr, SERVER_PORT);
                            Log.d(TAG, "Socket Created");
                            // mRun must be true before broadCastMessages starts, or its loop would
                            // exit at once.
                            mRun = true;

                            broadCastMessages();

                            notifySocketState(true);

                            try {
                                // Set only once the socket is open; until then sendMessage does
                                // nothing.
                                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                                        socket.getOutputStream())), true);

                                InputStream is = socket.getInputStream();

                                mBufferIn = new BufferedReader(new InputStreamReader(is));

                                // Reads one char at a time. The inner loop ends only at end of
                                // stream (-1), and that -1 is appended too, as char 0xFFFF. The
                                // server has then closed the connection, so the outer loop ends.
                                while (mRun) {
                                    mServerMessage = "";
                                    int c = 0;
                                    while (c != -1) {
                                        c = mBufferIn.read();
                                        inittime = SystemClock.elapsedRealtime();
                                        // Locked, so a char is not lost while the buffer is handed
                                        // on and cleared.
                                        synchronized (TcpClient.this) {
                                            mServerMessage += (char) c;
                                        }
                                    }
                                    break;
                                }

                                // Logs only text the poller has not yet handed on, which may be
                                // empty.
                                Log.e("RESPONSE FROM SERVER", "S: Received Message: '"
                                        + mServerMessage + "'");

                            } catch (Exception e) {

                                Log.e(TAG, "S: Error", e);
                            } finally {
                                // Runs on both normal end of stream and errors, so listeners are
                                // always told the connection dropped. Closes this connection's own
                                // socket, which a newer connection may have replaced in the field.
                                Log.d(TAG, "Creating Socket again");
                                notifySocketState(false);
                                mRun = false;
                                mSocket.close();

                            }


                        } catch (Exception e) {
                            // Reached when the address lookup or the connect fails;
                            // broadCastMessages has not been started for this attempt.
                            notifySocketState(false);
                            Log.e(TAG, "C: Error", e);

                        }

                    }
                }, 1000);


            }
        });
    }

    /**
     * Loops without sleeping on a background thread while mRun is true. Example: characters arrive
     * from 0 ms to 50 ms; once more than 300 ms have passed since the last one, at about 351 ms,
     * the whole text goes to listeners as one message and the field is emptied under the reader's
     * lock.
     */
    private void broadCastMessages() {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                while (mRun) {
                    if (!(mServerMessage == null || mServerMessage == "")) {
                        if ((SystemClock.elapsedRealtime() - inittime) > 300) {
                            synchronized (TcpClient.this) {
                                // The current String reference is captured by the posted Runnable,
                                // so emptying the field next does not change what listeners
                                // receive.
                                notifyMessageReceived(mServerMessage);
                                mServerMessage = "";
                            }

                        }
                    }
                }
                Log.d(TAG, " STOPPED Notifying");
            }
        });
    }

    /**
     * Posts to the main thread, so listeners get the state after the caller has moved on.
     */
    private void notifySocketState(final boolean status) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (OBDListener mListener : mListeners) {
                    mListener.onSocketStatusChange(status);
                }
            }
        });
    }

    private void notifyMessageReceived(final String mServerMessage) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (OBDListener mListener : mListeners) {
                    mListener.onMessageReceived(mServerMessage);
                }
            }
        });
    }

    /**
     * Takes effect on the next CreateSocket, which reads the field only after its delay.
     */
    public void setSERVER_IP(String SERVER_IP) {
        this.SERVER_IP = SERVER_IP;
    }

    /**
     * Takes effect on the next connection attempt.
     */
    public void setSERVER_PORT(int SERVER_PORT) {
        this.SERVER_PORT = SERVER_PORT;
    }

    /**
     * Both callbacks are invoked on the main thread through MainThreadPoster.
     */
    public interface OBDListener {
        void onMessageReceived(String obdString);

        void onSocketStatusChange(boolean status);
    }

}
