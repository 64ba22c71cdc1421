package c.a.a.c.a.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.FileDescriptor;

/**
 * This class is a basic {@link Service} component that must be extend instead of extending a new one.
 * It will manage extended class and manage {@link AbstractAccountAuthenticator}
 * Your extended class must be register in an application manifest
 */
public abstract class AccountAuthenticatorService extends Service {

    private static final Logger logger = LoggerFactory.getLogger(AccountAuthenticatorService.class);

    private AbstractAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        // Created in onCreate, so binding before onCreate has run would find this field null and
        // throw here.
        IBinder binder = authenticator.getIBinder();
        try {
            // Writes the binder's dump to standard output on every bind; a RemoteException from
            // the dump is dropped so the bind still returns the binder.
            binder.dump(FileDescriptor.out, null);
        } catch (RemoteException e) {
            // Ignore
        }
        return binder;
    }

    @Override
    public void onCreate() {
        // Built once per service instance; every later onBind hands out this same authenticator's
        // binder.
        authenticator = createAuthenticator();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Must be override to return a new authenticator instance;
     *
     * @return A new instance of {@link AbstractAccountAuthenticator}
     */
    @NonNull
    public abstract AbstractAccountAuthenticator createAuthenticator();

}
