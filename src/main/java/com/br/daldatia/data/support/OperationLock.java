/*
 * A non-reentrant binary lock: acquire waits on this monitor, ignoring interrupts, until unlocked
 * and then takes it, and release clears it and wakes one waiter.
 */
package com.br.daldatia.data.support;

public class OperationLock {

    private boolean locked = false;

    public OperationLock(){}

    public synchronized void acquire() {

        while(locked) {
            try { wait(); }
            catch(InterruptedException e) { }
        }

        locked = true;
    }

    public synchronized void release()
    {
        locked = false;
        notify();
    }
}
