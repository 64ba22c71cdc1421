package app.profile.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.service.base.TvService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @see TvService
 *
 * Class that bind to a service and provides a queue mechanism to send delayed messages when service is available.
 *
 */
public class MessageQueueClient {
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(MessageQueueClient.class);

    /**
     * Invoked context.
     */
    public Context context;
    public Class serviceClass;

    public MessageQueueClient(Context context, Class serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    /**
     * The {@link TvService} instance
     */
    private TvService service;

    /**
     * True between bind and unbind.
     */
    private boolean bound;

    /**
     * @return the {@link TvService} binder instance.
     */
    public TvService getService() {
        return service;
    }

    /**
     * @return true if connected to the {@link TvService} binder instance.
     */
    public boolean isConnected() {
        return service != null;
    }

    /**
     * Unbind operation.
     */
    public void unbind() {
        // Without a binding nothing is unbound, and the service field is not cleared
        // here.
        if (connection != null) {
            if (bound) {
                context.unbindService(connection);
                bound = false;
            }
        }
    }

    /**
     * Bind operation.
     */
    public void bind() {
        context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * A basic class to use with the service binder connection for relaying the pending messages to the service.
     */
    private static class PendingMessage {
        public String category;
        public String message;

        public PendingMessage(String category, String message) {
            this.category = category;
            this.message = message;
        }
    };

    /**
     * A list of messages in pending state (service is not available)
     */
    Queue<PendingMessage> pendingMessages = new LinkedList<>();

    /**
     * The service connection
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            service = ((TvService.LocalBinder) serviceBinder).getService();

            // A notice naming the binding class is broadcast first, ahead of any queued messages.
            service.broadcastTvState("service", "onServiceConnected from " + serviceClass.getSimpleName());

            // Drains in FIFO order, so queued messages arrive in the order they were sent.
            while (pendingMessages.size() > 0) {
                PendingMessage pending = pendingMessages.poll();
                service.broadcastTvState(pending.category, pending.message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later sends are queued again until the service reconnects.
            service = null;
        }
    };

    /**
     * Delivers at once when connected, otherwise queues; the queue has no size limit.
     */
    public void send(String category, String message) {
        TvService service = getService();
        if (service != null) {
            service.broadcastTvState(category, message);
        } else {
            pendingMessages.add(new PendingMessage(category, message));
        }
    }

}
