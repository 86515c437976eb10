/*
 * Account authenticator that exists only so the account type is known. Each operation either
 * returns null or throws UnsupportedOperationException, so nothing here creates, checks or edits
 * an account.
 */
package in.sollevex.talkingcar.Background;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The sync account holds no credentials (sign-in goes through the sync extras), so this
 * authenticator only declares the account type and supports no operation.
 */
public class ChetsAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The context goes only to the framework base class; this class keeps no field for it.
     */
    public ChetsAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Any attempt to edit this account type's properties fails with this exception.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null instead of throwing, as confirmCredentials does below, so these two calls raise
     * nothing; no result bundle is built and no account is made here.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    /**
     * Token requests fail with an exception because the account carries no tokens to hand out.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
