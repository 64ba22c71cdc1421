/*
 * Makes dequeuing work swallow a SecurityException and return null instead of letting it
 * propagate.
 */
package android.support.v4.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonJobIntentService extends JobIntentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonJobIntentService.class);

    /**
     * This override has no access modifier, so it can only override the parent's method from
     * inside this same package.
     */
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException se) {
            // We ignore this exception
            return null;
        }
    }
}
