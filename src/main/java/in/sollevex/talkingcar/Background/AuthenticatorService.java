/*
 * Android service that builds one ChetsAuthenticator when created and returns that authenticator's
 * binder to every client that binds, which is how the account manager reaches it.
 */
package in.sollevex.talkingcar.Background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands ChetsAuthenticator to the account manager (res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {
    private ChetsAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new ChetsAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
