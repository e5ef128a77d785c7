/*
 * Shows an incoming-call screen that can appear over the lock screen and lets the user answer or
 * decline with a horizontal swipe on a SurfaceView. The activity registers itself as an
 * AmsipService listener, keeps the calls it is told about in mAmsipCalls, and acts on the first
 * call with a positive cid, a state below 2 and the incoming flag set. The same call filter is
 * used by TerminateCall, the touch handler and onNewAmsipCallEvent. A Handler timer rejects that
 * call after a ringer timeout. Unlocking the phone or losing every call closes the popup. A SOAP
 * reply to GetCallNature sets a static flag that tells whether the call is video.
 */
package com.beldanix.vbyantisip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.video.EpicORB411Call;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PopupActivity extends FragmentActivity implements IAmsipServiceListener, SurfaceHolder.Callback,OnWebServiceProcessXML{

    /**
     * Filled by onNewAmsipCallEvent and drained by onRemoveAmsipCallEvent. onDestroy clears it and
     * sets it to null.
     */
    private List<AmsipCall> mAmsipCalls = null;
    /**
     * Set by the unlock receiver so that the first USER_PRESENT broadcast is the only one that
     * finishes this instance.
     */
    public boolean unlock_has_been_done = false;
    TextView mTextView;
    /**
     * True between surfaceCreated and surfaceDestroyed. The touch handler swallows events without
     * drawing while it is false.
     */
    boolean surfaceExists = false;
    SurfaceHolder mSurfaceHolder;
    SurfaceView mSurfaceView;
    private Drawable mLeftDrawable, mRightDrawable;
    /**
     * Handle width in pixels. Touch zones and clamping are all derived from it.
     */
    private int mDrawableWidth = 57;
    /**
     * Starts at 57 but is replaced by the full surface height in surfaceCreated.
     */
    private int mDrawableHeight = 57;
    static Paint paint = new Paint();
    /**
     * Created on the UI thread with the activity, so the auto-reject task runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Runs when the ringer timeout expires. It rejects the call with SIP 486 and closes the popup.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            TerminateCall(486);
            PopupActivity.this.finish();

        }
    };

    /**
     * Returns silently if the service or its task is missing. Only the first matching call gets
     * the answer code, sent through amsessionanswer with its tid and did.
     */
    private void TerminateCall(int code) {
        /* reject the first ringing incoming call */
        IAmsipService _service = AmsipService.getService();
        if (_service == null)
            return;
        AmsipTask _amsipTask = _service.getAmsipTask();
        if (_amsipTask == null)
            return;
        for (AmsipCall _pCall : mAmsipCalls)
            if (_pCall.cid > 0 && _pCall.mState < 2 && _pCall.mIncomingCall) {
                _amsipTask.amsessionanswer(_pCall.tid, _pCall.did, code, 0);
                return;
            }

    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i("PopupActivity", "lifecycle // onCreate");
        super.onCreate(savedInstanceState);
        // These window flags let the popup show above the keyguard, turn the screen on and keep it
        // on while ringing.
        if (Build.VERSION.SDK_INT >= 5) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
		/* listen for unlock phone */
        IntentFilter userunlock = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Paired with unregisterReceiver in onDestroy, so the two must stay together.
        registerReceiver(unlockdone, userunlock);

        if (mAmsipCalls == null)
            mAmsipCalls = new ArrayList<AmsipCall>();

        setContentView(R.layout.popup_layout);

        mTextView = (TextView) findViewById(R.id.PopupTextView);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_home);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback is what triggers surfaceCreated, which draws the resting
        // handles.
        mSurfaceHolder.addCallback(this);

        mLeftDrawable = getResources().getDrawable(R.drawable.green_shape);
        mRightDrawable = getResources().getDrawable(R.drawable.red_shape);

        // Swipe slider logic. A touch that starts within two handle widths of the left edge begins
        // an answer drag. One that starts within two handle widths of the right edge begins a
        // decline drag. Releasing near the opposite edge commits the action.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            private boolean hook_start = false, hang_start = false, hit_edge = false;

            public boolean onTouch(View v, MotionEvent event) {
                if (surfaceExists == false)
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int x = (int) event.getX();
                        // Example with a 720 px wide surface: x below 114 starts an answer drag, x
                        // above 606 starts a decline drag, and touches in between start nothing.
                        if (x < mDrawableWidth * 2)
                            hook_start = true;
                        else if (x > (-mDrawableWidth * 2 + mSurfaceView.getWidth()))
                            hang_start = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int x_new = (int) event.getX();
                        if (hook_start || hang_start) {
                            if (hook_start) {
                                // With width 720, an answer drag reaches the edge once x_new
                                // passes 606. A decline drag reaches it once x_new drops below
                                // 114. Moving back out clears hit_edge again.
                                if ((x_new + mDrawableWidth * 2) > mSurfaceView
                                        .getWidth())
                                    hit_edge = true;
                                else
                                    hit_edge = false;
                            } else if (hang_start) {
                                if ((x_new - mDrawableWidth * 2) < 0)
                                    hit_edge = true;
                                else
                                    hit_edge = false;
                            }
                            // Clamps the finger to [28, width-28], using integer half-width 57/2 =
                            // 28, so the handle never leaves the surface.
                            if ((x_new - mDrawableWidth / 2) < 0)
                                x_new = mDrawableWidth / 2;
                            if (x_new + mDrawableWidth / 2 > mSurfaceView
                                    .getWidth())
                                x_new = mSurfaceView.getWidth()
                                        - mDrawableWidth / 2;
                            if (mSurfaceHolder == null)
                                return true;
                            // lockCanvas can return null, for example while the surface is going
                            // away. The move is then consumed without drawing.
                            Canvas rCanvas = mSurfaceHolder.lockCanvas();
                            if (rCanvas == null)
                                return true;
                            rCanvas.drawColor(Color.TRANSPARENT,
                                    PorterDuff.Mode.CLEAR);
                            // posx is the handle's left edge centred on the finger. The green
                            // shape stretches from 0 to the finger's right side, and the red shape
                            // stretches from the finger's left side to the right edge.
                            int posx = x_new - mDrawableWidth / 2;
                            int posh = 0;
                            if (hook_start) {
                                mLeftDrawable.setBounds(0, posh, mDrawableWidth
                                        + posx, mDrawableHeight + posh);
                                mLeftDrawable.draw(rCanvas);
                            }
                            if (hang_start) {
                                mRightDrawable.setBounds(posx, posh,
                                        mSurfaceView.getWidth(), mDrawableHeight
                                                + posh);
                                mRightDrawable.draw(rCanvas);
                            }
                            mSurfaceHolder.unlockCanvasAndPost(rCanvas);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // A release over the far edge answers the first matching call with 200.
                        // Audio is switched to in-call mode only when answer returns a
                        // non-negative value. PageActivity is then started and the popup finishes
                        // whether or not a call matched.
                        if (hook_start && hit_edge) {
                            for (AmsipCall _pCall : mAmsipCalls) {
                                if (_pCall.cid > 0 && _pCall.mState < 2
                                        && _pCall.mIncomingCall) {
                                    int i = _pCall
                                            .answer(200, 1);
                                    IAmsipService _service = AmsipService
                                            .getService();
                                    if (_service != null && i >= 0) {
                                        _service.stopPlayer();
                                        _service.setSpeakerModeOff();
                                        _service.setAudioInCallMode();
                                    }
                                    Intent intent = new Intent();
                                    // FLAG_ACTIVITY_CLEAR_TASK only exists from API 11, hence the
                                    // guard.
                                    if (Build.VERSION.SDK_INT >= 11)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setClass(getApplicationContext(),
                                            PageActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                            }
                            PopupActivity.this.finish();
                        } else if (hang_start && hit_edge) {
                            // A decline swipe rejects with SIP 603 instead of the 486 used by the
                            // timeout.
                            TerminateCall(603);
                            PopupActivity.this.finish();
                        } else {
                            // Released short of the edge: both drags are reset and the two handles
                            // are redrawn at their resting positions at each side.
                            hook_start = hang_start = false;
                            if (mSurfaceHolder == null)
                                return true;
                            Canvas rCanvas = mSurfaceHolder.lockCanvas();
                            if (rCanvas == null)
                                return true;
                            rCanvas.drawColor(Color.TRANSPARENT,
                                    PorterDuff.Mode.CLEAR);
                            int posh = 0;
                            mLeftDrawable.setBounds(0, posh,
                                    0 + mDrawableWidth, posh + mDrawableHeight);
                            mLeftDrawable.draw(rCanvas);
                            mRightDrawable.setBounds(-mDrawableWidth
                                            + mSurfaceView.getWidth(), posh,
                                    mSurfaceView.getWidth(), posh
                                            + mDrawableHeight);
                            mRightDrawable.draw(rCanvas);
                            mSurfaceHolder.unlockCanvasAndPost(rCanvas);
                        }
                        break;
                    default:
                        // Other actions are reported as not handled, and the drag flags keep their
                        // values.
                        return false;
                }
                return true;
            }
        });
        // Paired with removeListener in onDestroy. Without the service the popup receives no call
        // events.
        IAmsipService _service = AmsipService.getService();
        if (_service != null)
            _service.addListener(this);
    }

    public void onResume() {
        super.onResume();
        Log.i("PopupActivity", "lifecycle // onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("PopupActivity", "lifecycle // onPause");
    }

    public void onDestroy() {
        // Removes a pending timeout so that it cannot reject or finish after destruction.
        mHandler.removeCallbacks(mUpdateTimeTask);
        Log.i("PopupActivity", "lifecycle // onDestroy");
        unregisterReceiver(unlockdone);
        IAmsipService _service = AmsipService.getService();
        if (_service != null)
            _service.removeListener(this);
        mAmsipCalls.clear();
        mAmsipCalls = null;
        super.onDestroy();
    }

    /**
     * The call is added on the caller's thread. The scan then runs on the UI thread, because it
     * touches views and the Handler.
     */
    public void onNewAmsipCallEvent(final AmsipCall call) {
        if (call == null)
            return;
        mAmsipCalls.add(call);
        runOnUiThread(new Runnable() {
            public void run() {
                for (AmsipCall _pCall : mAmsipCalls) {
                    if (_pCall.cid > 0 && _pCall.mState < 2
                            && _pCall.mIncomingCall) {
                        // Static flag read elsewhere. It is set whenever a matching incoming call
                        // is seen.
                        InCallActivity.incomingCallCheck = true;

                        // Asks the server for the call nature of the remote user name. This
                        // activity is both the context and the callback, so the reply lands in
                        // getServerValues.
                        Epic411_Constant.GetCallNature(
                                AmsipTask.amurigetusername(_pCall.mRemoteUri),
                                PopupActivity.this, PopupActivity.this);

                        Log.e("Value === ", _pCall.mRemoteUri);
                        mTextView.setText(_pCall.mRemoteUri);
                        // Cancelling first makes each new event restart the countdown rather than
                        // stack timers.
                        mHandler.removeCallbacks(mUpdateTimeTask);

                        // The preference is in seconds and defaults to 40 s. The result is clamped
                        // to 10–180 s: "5" becomes 10000 ms, "25" becomes 25000 ms and "300"
                        // becomes 180000 ms.
                        long delay = 40000;
                        String val = PreferenceManager
                                .getDefaultSharedPreferences(
                                        getApplicationContext()).getString(
                                        "key_ringer_duration", null);
                        if (val != null) {
                            try {
                                // A non-numeric value throws and keeps 40000. The product is an
                                // int, so "3000000" wraps to a negative number and is then clamped
                                // up to 10000.
                                delay = Integer.valueOf(val) * 1000;

                            } catch (Exception ig) {
                            }
                        }
                        if (delay < 10000)
                            delay = 10000;
                        if (delay > 180000)
                            delay = 180000;
                        mHandler.postDelayed(mUpdateTimeTask, delay);
                        // Only the first matching call sets the text and the timer.
                        break;
                    }
                }
            }
        });
    }

    /**
     * The first unlock by the user closes the popup, leaving the call state untouched.
     */
    BroadcastReceiver unlockdone = new BroadcastReceiver() {
        public static final String present = "android.intent.action.USER_PRESENT";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                    && !unlock_has_been_done) {
                Log
                        .v("PopupActivity",
                                "dismiss user present - sending to back");
                unlock_has_been_done = true;
                PopupActivity.this.finish();
            }
        }
    };

    /**
     * Removal runs on the UI thread. When no calls remain, the popup finishes.
     */
    public void onRemoveAmsipCallEvent(final AmsipCall call) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (call == null)
                    return;
                mAmsipCalls.remove(call);
                if (mAmsipCalls.size() == 0)
                    PopupActivity.this.finish();
            }
        });
    }

    /**
     * This callback and the next one are required by IAmsipServiceListener and do nothing here.
     */
    public void onStatusAmsipCallEvent(AmsipCall call) {
    }

    public void onRegistrationEvent(int rid, String remote_uri, int code,
                                    String reason) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Draws both handles at rest as soon as the surface exists. Until then, touches are ignored.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceExists = true;
        if (mSurfaceHolder == null)
            return;
        Canvas rCanvas = mSurfaceHolder.lockCanvas();
        if (rCanvas == null)
            return;
        rCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The handles take the full surface height from here on. Later redraws in the touch
        // handler use this value.
        mDrawableHeight = mSurfaceView.getHeight();
        int posh = 0;
        mLeftDrawable.setBounds(0, posh, 0 + mDrawableWidth, posh
                + mDrawableHeight);
        mLeftDrawable.draw(rCanvas);
        mRightDrawable.setBounds(-mDrawableWidth + mSurfaceView.getWidth(),
                posh, mSurfaceView.getWidth(), posh + mDrawableHeight);
        mRightDrawable.draw(rCanvas);
        mSurfaceHolder.unlockCanvasAndPost(rCanvas);
    }

    /**
     * Clearing the flag stops the touch handler from drawing on a surface that no longer exists.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceExists = false;
    }

    /**
     * Reads GetCallNatureResult.CallNature. Any exception, such as a null response or a missing
     * property, leaves the default "audio". The trimmed, lower-cased value is compared with
     * SIPVIDEO to set the static VideoCallCheck flag. The id and isOk parameters are not read.
     */
    @Override
    public void getServerValues(SoapObject response, int id, boolean isOk)
    {
        String respon="audio";
        try
        {

            respon=((SoapObject)response.getProperty("GetCallNatureResult")).getProperty("CallNature").toString();
            Log.e("Response== ", respon);
        } catch(Exception e){
        }
        if(respon.trim().toLowerCase().compareTo(Epic411_Constant.SIPVIDEO)==0){
            EpicORB411Call.VideoCallCheck=true;
        }else{
            EpicORB411Call.VideoCallCheck=false;
        }

    }

    /**
     * Errors are ignored, so VideoCallCheck keeps whatever value it had before.
     */
    @Override
    public void setServerError(int id, String msg)
    {

    }
}
