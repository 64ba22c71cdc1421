/*
 * Tracks whether a shared database is idle, in use or held exclusively, and gives each busy period
 * its own latch. lock() and beginUse() act only from READY, installing a fresh latch before
 * changing state. unlock() returns to READY from any state, endUse() only from IN_USE, and each
 * counts its latch down. The wait methods read the volatile state once and block only when it
 * matches, so a thread that checks after the release returns at once.
 */
package app.epg.archive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.CountDownLatch;

/**
 * A three-state flag with latches, used so that database readers wait out an in-progress use and
 * an exclusive lock. The state field is volatile and its transitions are synchronized.
 */
public class DatabaseLock {

    private enum LockState{
        READY,
        IN_USE,
        LOCK
    }
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseLock.class);

    public CountDownLatch lockLatch = new CountDownLatch(1);
    public CountDownLatch useLatch = new CountDownLatch(1);

    private volatile LockState state = LockState.READY;

    public synchronized void lock(){
        // From IN_USE or LOCK nothing changes: the latch is kept and the state stays, so the
        // caller carries on without the state becoming LOCK.
        switch (state){
            case READY:
            {
                lockLatch = new CountDownLatch(1);
                state = LockState.LOCK;
                break;

            }
            case IN_USE:
            case LOCK:
            default:
                break;

        }
    }

    public synchronized void beginUse(){
        switch (state){
            case READY:
            {
                useLatch = new CountDownLatch(1);
                state = LockState.IN_USE;
                break;

            }
            case LOCK:
            case IN_USE:
            default:
                break;

        }
    }

    public synchronized void endUse(){
        // The latch is counted down even when the state was not IN_USE; counting down a latch
        // already at zero has no effect.
        if (state == LockState.IN_USE) state = LockState.READY;
        useLatch.countDown();

    }
    public synchronized void unlock(){
        // Unlike endUse, this resets from any state, so it also ends an IN_USE period.
        state = LockState.READY;
        lockLatch.countDown();
    }

    public void waitWhileInUse() throws InterruptedException
    {
        if(state == LockState.IN_USE)
        {
            useLatch.await();
        }
    }

    public void waitWhileLocked() throws InterruptedException
    {
        if(state == LockState.LOCK)
        {
            lockLatch.await();
        }
    }


}
