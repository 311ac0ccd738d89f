/*
 * Process-wide ticker that fires once a minute on the main looper. start schedules the first
 * message at the next whole minute. Each handled message schedules the next one and calls every
 * registered listener's onTick. running is only ever set to true, so after start the ticks go on
 * for the life of the process.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.Logger;

public class PeriodicTicker {
  private static final String TAG = "i";
  
  private static volatile PeriodicTicker instance;
  
  private final long intervalMs = 60000L;
  
  /**
   * The handler iterates this list while ticking, so a listener that removes itself inside onTick
   * can trigger ConcurrentModificationException.
   */
  private final List<Listener> listeners;
  
  private final AtomicInteger tickCount = new AtomicInteger();
  
  private final Handler handler;
  
  private boolean running;
  
  private long msUntilNextMinute() {
    // Time left to the next whole minute: 12300 ms past a minute gives 47700.
    return Math.max(0L, 60000L - System.currentTimeMillis() % 60000L);
  }
  
  public static PeriodicTicker getInstance() {
    if (instance == null)
      synchronized (PeriodicTicker.class) {
        if (instance == null)
          instance = new PeriodicTicker(); 
      }  
    return instance;
  }
  
  private PeriodicTicker() {
    this.handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
          // Clearing first leaves at most one tick queued.
          PeriodicTicker.this.handler.removeMessages(1);
          // Every tenth tick re-aligns to the start of the next minute.
          if (PeriodicTicker.this.running)
            if (PeriodicTicker.this.tickCount.incrementAndGet() % 10 == 0) {
              PeriodicTicker.this.handler.sendEmptyMessageDelayed(1, PeriodicTicker.this.msUntilNextMinute());
            } else {
              // The other ticks wait a flat 60 s from handling time, so they drift; every tenth
              // tick corrects it.
              PeriodicTicker.this.handler.sendEmptyMessageDelayed(1, 60000L);
            }  
          Logger.log(PeriodicTicker.TAG, "handleMessage");
          for (PeriodicTicker.Listener listener : PeriodicTicker.this.listeners) {
            if (listener != null)
              listener.onTick(); 
          } 
        }
      };
    this.listeners = new ArrayList<Listener>();
  }
  
  public void addListener(Listener listener) {
    Logger.log(TAG, "addListener = " + listener);
    // Null listeners and ones already present (by equals) are ignored.
    if (listener != null && !this.listeners.contains(listener))
      this.listeners.add(listener); 
  }
  
  public void removeListener(Listener listener) {
    Logger.log(TAG, "removeListener = " + listener);
    this.listeners.remove(listener);
  }
  
  public void start() {
    // A running ticker ignores further start calls.
    if (this.running)
      return; 
    this.running = true;
    this.handler.removeMessages(1);
    long delay = msUntilNextMinute();
    Logger.log(TAG, "start delay:" + delay);
    this.handler.sendEmptyMessageDelayed(1, delay);
  }
  
  public static interface Listener {
    void onTick();
  }
}
