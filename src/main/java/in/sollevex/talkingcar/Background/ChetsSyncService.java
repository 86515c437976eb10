package in.sollevex.talkingcar.Background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the one ChetsSyncAdapter to the sync manager (res/xml/syncadapter.xml).
 */
public class ChetsSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static ChetsSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new ChetsSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
