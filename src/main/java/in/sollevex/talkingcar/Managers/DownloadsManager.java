/*
 * Downloads a list of files into the app's private files directory and records their local paths
 * through the content provider. downloadFilesFromModelList resets the shared totals and starts
 * getContentLengthTask, which sums file sizes so progress can be shown as a percentage, then hands
 * every model to DownloadsTask, which fetches them one by one. Each saved file replaces its
 * model's url with the local path and joins downloadedList. At the end,
 * updateDbFromDownloadsModelList writes those paths in one batch on a background thread and then
 * notifies listeners on the main thread. The lists and byte totals are static, so all instances
 * share them.
 */
package in.sollevex.talkingcar.Managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Models.DownloadsModel;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadsManager {

    private static final String TAG = "DWMANAGER";
    /**
     * A concurrent set, so listeners can be added or removed while notifyAllDownloaded iterates
     * over it.
     */
    private Set<DownloadsManagerListener> mListeners = Collections.newSetFromMap(new ConcurrentHashMap<DownloadsManagerListener, Boolean>(1));
    private static List<DownloadsModel> downloadedList;
    private static List<DownloadsModel> downloadsQueue;
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;
    private ContentResolver mContentResolver;
    private Context mContext;
    /**
     * Byte counts for the whole batch, which the download loop reads to compute percentage
     * progress.
     */
    private static long totalDataLength = 0;
    private static long totalDownloaded = 0;

    /**
     * Notifies a caller that the download(s) has completed.
     */
    public interface DownloadsManagerListener {
        public void onAllDownloadsCompleted(List<DownloadsModel> downloadedFileList);
    }

    /**
     * Replaces the static lists, so a new instance drops whatever an earlier one had queued or
     * downloaded.
     */
    public DownloadsManager(Context context, ContentResolver contentResolver, MainThreadPoster mainThreadPoster,
                            BackgroundThreadPoster backgroundThreadPoster) {
        mContext = context;
        downloadedList = new ArrayList<>();
        downloadsQueue = new ArrayList<>();
        mContentResolver = contentResolver;
        mMainThreadPoster = mainThreadPoster;
        mBackgroundThreadPoster = backgroundThreadPoster;
    }

    public void registerListener(DownloadsManagerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(DownloadsManagerListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * d must not be empty, since d.get(0) supplies the progress dialog used for the whole batch.
     * The totals are reset so the percentage covers only this batch.
     */
    public void downloadFilesFromModelList(List<DownloadsModel> d) {
        totalDataLength = 0;
        totalDownloaded = 0;
        downloadsQueue.clear();
        downloadsQueue.addAll(d);
        getContentLengthTask filesizetask = new getContentLengthTask(d.get(0).dialog);
        filesizetask.execute(d.toArray(new DownloadsModel[d.size()]));
    }

    private void notifyAllDownloaded(final List<DownloadsModel> downloads) {
        Log.d(TAG, "NOTIFYING DOWNLOAD COMPLETE");
        // Listeners always run on the main thread, whichever thread calls this.
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadsManagerListener listener : mListeners) {
                    listener.onAllDownloadsCompleted(downloads);
                }
            }
        });
    }

    public void updateDbFromDownloadsModelList(final List<DownloadsModel> d) {
        Log.d(TAG, "Size for UPdate: " + d.size());
        // Copied before posting because the caller clears downloadedList right after this call,
        // which would otherwise empty the batch before the background runnable reads it.
        final List<DownloadsModel> downloadList = new ArrayList<>();
        downloadList.addAll(d);
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                Log.d(TAG, "Size for UPdate: " + downloadList.size());
                for (DownloadsModel dl : downloadList) {
                    Log.d(TAG, "BATCH: " + batch.size());
                    ContentValues tempCv = new ContentValues();
                    tempCv.put(dl.urlColumn, dl.url);
                    // Sets the model's url column to its url, which by then is the local path, on
                    // rows where whereColumn equals whereId.
                    batch.add(ContentProviderOperation
                            .newUpdate(dl.uri)
                            .withSelection(dl.whereColumn + " = ? ", new String[]{String.valueOf(dl.whereId)})
                            .withValues(tempCv).build());
                }

                ContentValues cv = new ContentValues();
                cv.put("download_status", 1);

                // Marks download_status = 1 on the sales user row, the signed-in company's only
                // row, also when no file was saved.
                batch.add(ContentProviderOperation
                        .newUpdate(DataDescriptor.SalesUser.CONTENT_URI)
                        .withValues(cv).build());
                try {

                    Log.d(TAG, "BATCHNEW: " + batch.size());
                    // Listeners are notified only when the batch applies; any exception is printed
                    // and no notification is sent.
                    mContentResolver.applyBatch("in.sollevex.talkingcar.provider", batch);
                    notifyAllDownloaded(downloadList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sums the known content lengths of all http and https URLs into totalDataLength; a length
     * that is unknown, or whose request fails, is left out. onPostExecute starts the
     * download task whatever this returns, passing every model, including the skipped ones.
     */
    private class getContentLengthTask extends AsyncTask<DownloadsModel, Integer, String> {
        ProgressDialog dialog;
        DownloadsModel[] downloadsarray;

        public getContentLengthTask(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(DownloadsModel... d) {
            String errormsg = null;
            downloadsarray = d;
            for (DownloadsModel m : d) {
                // Models whose url lacks "http" are skipped here but still reach DownloadsTask.
                if (!m.url.contains("http")) {
                    continue;
                }
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(m.url);

                    urlConnection = (HttpURLConnection) url.openConnection();

                    //Initial Connect
                    urlConnection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Returning ends the size loop, so the sizes of later files go uncounted.
                        errormsg = "Server returned HTTP " + urlConnection.getResponseCode()
                                + " " + urlConnection.getResponseMessage();
                        return errormsg;
                    }

                    long filesize = urlConnection.getContentLength();
                    // getContentLength gives -1 when the server sends no length, so only positive
                    // values are counted.
                    if (filesize > 0)
                        totalDataLength = totalDataLength + filesize;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground and uses the array it stored; the
            // returned message s is not used.
            new DownloadsTask(mContext, dialog).execute(downloadsarray);
        }
    }

    /**
     * Fetches each model in turn on a background thread, holding a wake lock and reporting
     * progress against totalDataLength.
     */
    private class DownloadsTask extends AsyncTask<DownloadsModel, Integer, String> {


        private Context context;
        private String urlstring;
        private PowerManager.WakeLock mWakeLock;
        ProgressDialog dialog;


        public DownloadsTask(Context context, ProgressDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(DownloadsModel... d) {
            for (DownloadsModel m : d) {
                InputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection connection = null;
                File SavedFile = null;
                // Bytes of this file alone, logged against its content length; totalDownloaded
                // counts bytes across all files.
                long total = 0;
                try {
                    urlstring = m.url;
                    Log.d(TAG, "URL: " + urlstring);
                    URL url = new URL(urlstring);
                    // The filename is whatever follows the last '/', so "a/b/intro.mp3" gives
                    // "intro.mp3", and two URLs ending in the same name write the same file.
                    String filename = urlstring.substring(urlstring.lastIndexOf('/') + 1);

                    connection = (HttpURLConnection) url.openConnection();

                    //Initial Connect
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A non-200 answer ends the whole loop, so later models aren't fetched;
                        // onPostExecute shows this message.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    int filesize = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    // Written under context.getFilesDir(), replacing any file of the same name.
                    SavedFile = new File(context.getFilesDir(), filename);
                    output = new FileOutputStream(SavedFile);
                    Log.d(TAG, "SavedFILE: " + SavedFile.getAbsolutePath());
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        totalDownloaded = totalDownloaded + count;
                        output.write(data, 0, count);
                        // publishing the progress, when the total is known....
                        if (totalDataLength > 0) {
                            Log.d(TAG, "FILE " + totalDownloaded + "/" + totalDataLength);
                            // Multiplies as long before the int cast, so 3,000,000 of 12,000,000
                            // bytes gives 25.
                            publishProgress((int) (totalDownloaded * 100 / totalDataLength));
                        }
                    }
                    // Sends the final percentage once more after the file ends.
                    if (totalDataLength > 0)
                        publishProgress((int) (totalDownloaded * 100 / totalDataLength));
                    Log.d(TAG, "REMENANT " + filesize + "/" + total);
                } catch (Exception e) {
                    Log.d(TAG, "ERRRRROOORRR");
                    e.printStackTrace();
                    // a file cut short is not a local copy
                    SavedFile = null;
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                        // point the model at the local copy
                        if (SavedFile != null){
                            m.url = SavedFile.getAbsolutePath();
                            downloadedList.add(m);
                        }

                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off mid-download;
            // onPostExecute releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // MainActivity.alert must already be set, since it is dismissed here before the
            // progress dialog shows.
            MainActivity.alert.dismiss();
            dialog.show();
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {
            super.onProgressUpdate(progress);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // Switches the dialog from indeterminate to a 0 to 100 scale once the first
                    // percentage arrives.
                    dialog.setIndeterminate(false);
                    dialog.setMax(100);
                    dialog.setProgress(progress[0]);
                }
            });

        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            Log.d(TAG, "RemainingQueue: " + downloadsQueue.size());
            Log.d(TAG, "DownloadedFiles: " + downloadedList.size());

            downloadsQueue.clear();

            Log.d(TAG, "ALL DOWNLOADS FINISHED");
            //Update sql line
            updateDbFromDownloadsModelList(downloadedList);
            // Empties the shared list for the next batch; the pending update holds its own copy.
            downloadedList.clear();
            // result is non-null only when a server answer other than 200 stopped the loop.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "All assets downloaded", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
