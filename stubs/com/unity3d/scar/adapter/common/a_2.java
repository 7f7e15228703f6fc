// Stand-in for the Unity Ads SCAR host's signal dispatch group: each signal request enters it, each answer
// leaves it, and the task given to whenDone runs once all have left.
package com.unity3d.scar.adapter.common;

public class a_2 {
  private int pending;
  private Runnable done;

  public synchronized void enter() {
    pending++;
  }

  public void leave() {
    Runnable run = null;
    synchronized (this) {
      pending--;
      if (pending == 0 && done != null) {
        run = done;
        done = null;
      }
    }
    if (run != null) {
      run.run();
    }
  }

  public void whenDone(Runnable task) {
    boolean now;
    synchronized (this) {
      now = pending == 0;
      if (!now) {
        done = task;
      }
    }
    if (now) {
      task.run();
    }
  }
}
