/*
 * Stand-in for the camera SDK's TimerRefresh (the SDK can't be had): a timer that calls
 * IUpdate.onTimerUpdate while it runs.
 */
package com.example.samplesep2p_appsdk;

import java.util.Timer;

public class TimerRefresh {

    public interface IUpdate {
        void onTimerUpdate();
    }

    private final IUpdate mUpdate;
    private Timer mTimer;

    public TimerRefresh(IUpdate update) {
        mUpdate = update;
    }

    public synchronized void stopTimer() {
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
    }
}
