/*
 * Holds runnables in a FIFO queue until the ready flag is set, then runs them on whichever thread
 * triggers the drain, while that thread holds the object's lock.
 */
package com.lorletix.assistant.api.voicesdk.core;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs work once the service is ready. Work handed over while not ready is held and run, in the
 * order given, when setReady(true) comes. Called from the binder and caller threads.
 */
public class SafeServiceExecutor {
  private final Queue<Runnable> mPending = new ArrayDeque<>();
  private boolean mIsReady = false;

  public synchronized boolean isReady() {
    return mIsReady;
  }

  public synchronized void setReady(boolean ready) {
    mIsReady = ready;
    runPending();
  }

  public synchronized void safeExecute(Runnable runnable) {
    mPending.add(runnable);
    runPending();
  }

  /**
   * A runnable that calls setReady(false) halts this loop, and one that calls safeExecute
   * re-enters the lock and drains the queue from inside.
   */
  private void runPending() {
    while (mIsReady && !mPending.isEmpty()) {
      mPending.poll().run();
    }
  }
}
