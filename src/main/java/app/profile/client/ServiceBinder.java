/*
 * Binds to a HomeRecoService and asks it to refresh its recommendations. If the service is not yet
 * connected, the request waits until the connection arrives. releaseService either calls
 * refreshRecos at once or records pendingCommand and pendingUnbind. The connection callback then
 * replays that request and, if asked, unbinds. bindThenRelease chains these steps for a one-shot
 * refresh on a fresh instance.
 */
package app.profile.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.service.base.HomeRecoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that bind to a service and requests a recommendations refresh once the service is available.
 */
public class ServiceBinder {
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ServiceBinder.class);

    /**
     * Invoked context.
     */
    public Context context;
    public Class serviceClass;

    public ServiceBinder(Context context, Class serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    /**
     * The {@link HomeRecoService} instance
     */
    private HomeRecoService binder;

    /**
     * Unbind operation.
     */
    public void unbind() {
        if (connection != null) {
            // unbindService is only called once a service is connected; before onServiceConnected
            // this method just clears binder.
            if (isBound()) {
                context.unbindService(connection);
            }
        }
        // isBound turns false at once, because the framework does not call onServiceDisconnected
        // for a client-requested unbind.
        binder = null;
    }

    /**
     * @return {@code true} if the service is available
     */
    public boolean isBound() {
        return binder != null;
    }

    /**
     * @return the {@link HomeRecoService} binder instance.
     */
    public HomeRecoService getBinder() {
        return binder;
    }

    /**
     * Bind operation.
     */
    public void bind() {
        context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Set by releaseService while no service is connected, then consumed and reset in
     * onServiceConnected. pendingUnbind is read there only while pendingCommand is set.
     */
    private boolean pendingCommand = false;
    private boolean pendingUnbind = false;

    private void releaseService(boolean unbind) {
        HomeRecoService service = getBinder();
        if (service != null) {
            service.refreshRecos();
            if (unbind) {
                unbind();
                pendingUnbind = false;
            }
        }
        else {
            // Deferred until the service is connected
            pendingCommand = true;
            if (unbind) {
                pendingUnbind = true;
            }
        }
    }

    /**
     * bindService returns before the connection exists, so on this new instance the binder is
     * normally still null. The refresh and unbind are then queued and run later in
     * onServiceConnected.
     */
    public static void bindThenRelease(Context context, Class serviceClass) {
        ServiceBinder binder = new ServiceBinder(context, serviceClass);
        binder.bind();
        binder.releaseService(true);
    }

    /**
     * The service connection
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // Any binder that is not a HomeRecoService.LocalBinder throws ClassCastException here.
            binder = ((HomeRecoService.LocalBinder) serviceBinder).getService();
            if (pendingCommand) {
                binder.refreshRecos();
                pendingCommand = false;

                if (pendingUnbind) {
                    // The unbind runs after refreshRecos so the request reaches the service first,
                    // and unbind also clears binder.
                    unbind();
                    pendingUnbind = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is cleared; the pending flags stay as they are, and nothing is
            // re-requested on reconnect.
            binder = null;
        }
    };
}
