package android.support.v4.app;

import h.b.c_2;
import h.b.d_2;

public abstract class CommonJobIntentService extends JobIntentService {

    private static final c_2 LOGGER = d_2.a(CommonJobIntentService.class);

    @Override
    GenericWorkItem dequeueWork() {
        try {
            // A SecurityException thrown while dequeuing work is treated like an empty queue, so
            // the service finishes instead of crashing.
            return super.dequeueWork();
        } catch (SecurityException se) {
            // We ignore this exception
            return null;
        }
    }
}
