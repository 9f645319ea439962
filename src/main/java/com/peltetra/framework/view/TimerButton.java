package com.peltetra.framework.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The switch popup's button: once started, it sends its handler an empty message every second
 * until the account is switched or the button leaves the window.
 */
public class TimerButton extends Button {
    /**
     * A main-looper handler, so ticks always run on the UI thread, whatever thread calls
     * initTimer.
     */
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private Handler mTarget;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // mTarget is set by initTimer before the first post. The first tick is sent at once,
            // then one every 1000 ms.
            mTarget.sendEmptyMessage(0);
            mTimer.postDelayed(this, 1000);
        }
    };

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initTimer(Handler handler) {
        mTarget = handler;
        // Removing first keeps a single tick chain when initTimer is called again.
        mTimer.removeCallbacks(mTick);
        mTimer.post(mTick);
    }

    public void setSwitchAccount(boolean switchAccount) {
        // Passing false never restarts ticking.
        if (switchAccount) {
            mTimer.removeCallbacks(mTick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTimer.removeCallbacks(mTick);
    }
}
