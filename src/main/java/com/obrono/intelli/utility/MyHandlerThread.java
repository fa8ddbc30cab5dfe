package com.obrono.intelli.utility;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Stack;

/**
 * An extension of HandlerThread with a Stack for storing Runnables.
 * These runnables will get carried out as soon as the looper has been prepared.
 */
public class MyHandlerThread extends HandlerThread {

    private Stack<Runnable> runnableStack;
    private Handler mWorkerHandler;


    public MyHandlerThread(String name) {
        super(name);
    }

    @Override
    protected synchronized void onLooperPrepared() {
        super.onLooperPrepared();
        // The handler exists only from here on; tasks posted earlier are queued in runnableStack.
        mWorkerHandler = new Handler(this.getLooper());
        // empty stack, do runnables
        if (runnableStack != null && runnableStack.size() > 0) {
            while (runnableStack.size() > 0) postTask(runnableStack.remove(0));
        }
    }

    /**
     * Checking mWorkerHandler and pushing onto the stack are synchronized with draining the stack,
     * so a task posted from another thread while the looper is being prepared still runs.
     */
    public synchronized void postTask(Runnable task) {
        if (mWorkerHandler == null) {
            if (runnableStack == null) {
                runnableStack = new Stack<Runnable>();
            }
            runnableStack.push(task);
            return;
        }
        mWorkerHandler.post(task);
    }
}
