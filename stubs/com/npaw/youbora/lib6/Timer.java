// Stand-in for the lib6 plug-in library's timer: ticks on the main Looper, so Robolectric's clock drives it.
package com.npaw.youbora.lib6;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Timer {
    public interface TimerEventListener {
        void onTimerEvent(long delta);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerEventListener listener;
    private final long interval;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long delta = now - lastTick;
            lastTick = now;
            handler.postDelayed(this, interval);
            listener.onTimerEvent(delta);
        }
    };

    public Timer(TimerEventListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public void start() {
        handler.removeCallbacks(tick);
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
