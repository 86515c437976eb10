package in.sollevex.talkingcar.Background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands a ChetsSyncAdapter to the sync manager (res/xml/syncadapter.xml). Each service instance
 * makes its own adapter, so a sync starts with a fresh ChetsSyncAdapter.downloads list.
 */
public class ChetsSyncService extends Service {
    private ChetsSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new ChetsSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
