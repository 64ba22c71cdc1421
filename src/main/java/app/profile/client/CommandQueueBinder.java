package app.profile.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import app.service.base.UserProfileService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @see UserProfileService
 *
 * Class that bind to a service and provides a queue mechanism to send delayed operations when service is available.
 *
 */
public class CommandQueueBinder {
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(CommandQueueBinder.class);

    /**
     * Invoked context.
     */
    public Context context;

    /**
     * Invoked service class.
     */
    public Class serviceClass;

    public CommandQueueBinder(@NonNull Context context, Class serviceClass) {
        // Stores the application context so the binding does not keep a caller activity alive.
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    /**
     * The service binder
     */
    private UserProfileService binder;

    /**
     * @return the {@link UserProfileService} binder instance.
     */
    public UserProfileService getBinder() {
        return binder;
    }

    /**
     * @return {@code true if the binding operation has been done with success.}
     */
    public boolean isBound() {
        return binder != null;
    }

    /**
     * Unbind operation.
     */
    public void unbind() {
        if (connection != null) {
            if (isBound()) {
                context.unbindService(connection);
            }
        }
    }

    /**
     * Type of queued commands.
     */
    public enum CommandType {
        INVALIDATE,
    }

    /**
     * Resolve the command operation.
     * @param binder the service binder instance.
     * @param type the command type
     */
    private static void dispatch(@NonNull UserProfileService binder, CommandType type) {
        // Queued and direct commands both come through here, so each new CommandType needs a case.
        switch(type) {
            case INVALIDATE:
                binder.reloadProfile();
                break;
        }
    }

    /**
     * Bind operation.
     */
    public void bind() {
        context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Queue of pending commands.
     */
    Queue<CommandType> pendingCommands = new LinkedList<>();

    /**
     * The service connection.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            binder = ((UserProfileService.LocalBinder) serviceBinder).getService();

            // Commands queued while disconnected run in order once the service connects;
            // duplicates are kept and each reloads the profile.
            while (pendingCommands.size() > 0) {
                CommandType type = pendingCommands.poll();
                CommandQueueBinder.dispatch(binder, type);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Commands sent after a disconnect are queued until the service reconnects.
            binder = null;
        }
    };

    /**
     * Send command to service.
     * @param type the command type.
     */
    public void sendCommand(CommandType type) {
        // Runs the command at once when bound, otherwise queues it; bind must be called for queued
        // commands ever to run.
        UserProfileService binder = getBinder();

        if (binder != null) {
            dispatch(binder, type);
        } else {
            pendingCommands.add(type);
        }
    }

}
