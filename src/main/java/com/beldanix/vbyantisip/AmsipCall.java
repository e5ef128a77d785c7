/*
 * Holds the state of one SIP call and runs its session actions through the AmsipTask of the
 * running AmsipService. Each action first looks up the service and then its task. It returns -999
 * when there is no service and -998 when there is no task, except startvideo, which returns -1 in
 * both cases. answer and stop move mState forward and fill in the dates and description that
 * CallLogDB stores and CallLogActivity shows.
 */
package com.beldanix.vbyantisip;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.beldanix.amsip.AmsipTask;
import com.ralrinia.epic411.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AmsipCall implements Serializable {
	private static final long serialVersionUID = 1L;
	public int cid;
	public int did;
	public int tid;
    public boolean mOnHold;
    public boolean mMuted;
    public boolean mVideoStarted;
    public boolean mIncomingCall;
    /**
     * Call state: 0 new, 1 ringing, 2 in call, 3 terminated; only answer and stop change it.
     */
    public int mState = 0;
    public String mDisplayName;
    public String mRemoteUri;
    /**
     * start_date and end_date are wall-clock milliseconds, while established_date comes from
     * SystemClock.elapsedRealtime, a different clock, so it can't be compared with them.
     */
    public long start_date;
    public long end_date;
    public long established_date;
    public String description;
    Drawable mContactImage;

    public AmsipCall(){
		Calendar cal = new GregorianCalendar();
		start_date = cal.getTime().getTime();
		description="--";
    }
    public boolean  isIncomingCall(){
    	return mIncomingCall;
    }
    /**
     * The response code picks the branch. Below 200 (e.g. 180) answers without media and marks
     * ringing. From 200 to 299 answers with media and marks in call. 300 or more (e.g. 486)
     * rejects and marks terminated. State changes only when the task returns a non-negative
     * result, which is also the return value.
     */
    public int answer(int code, int enable_audio){
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -999;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -998;
		if (code<200){
			int res = _amsipTask.amsessionanswer(tid, did, code, 0);
			if (res >= 0){
				mState=1;//ringing
			}
			return res;
		}
		if (code<300){
			int res = _amsipTask.amsessionanswer(tid,did, code, 1);
			if (res >= 0){
				established_date = SystemClock.elapsedRealtime();
				mState=2;//in call
			}
			return res;
		}
		int res = _amsipTask.amsessionanswer(tid, did, code, 0);
		if (res >= 0){
			// An incoming call rejected before it was ever in call is labelled a missed call.
			if (mState<2 && isIncomingCall()){
				description = (String) AmsipService.getService().getText(R.string.missed_call);
			}
		}
		if (res >= 0){
			mState=3;//terminated
		}

		return res;
    }
    public int stop(){//end call
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -999;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -998;
		// The session is ended with code 486 and is identified by cid here, not tid.
		int res = _amsipTask.amsessionstop(cid, did, 486);
		if (res >= 0){
			// end_date is set only for a call that reached the in-call state. CallLogActivity uses
			// a non-zero end_date to show a duration rather than the description.
			if (mState==2){
				Calendar cal = new GregorianCalendar();
				end_date = cal.getTime().getTime();
			}
			else if (mState<2 && this.isIncomingCall()){
				description = (String) AmsipService.getService().getText(R.string.missed_call);
			}
		}
		if (res >= 0){
			mState=3;//terminated
		}

		return res;
    }
    public int hold(String holdmusic){
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -999;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -998;
		// The task's result isn't checked, so 0 means only that a service and task were found;
		// mOnHold isn't changed here.
		_amsipTask.amsessionhold(did, holdmusic);
		return 0;
    }
    public int offhold(){
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -999;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -998;
		_amsipTask.amsessionoffhold(did);		
		return 0;
    }
    public int mute(){
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -999;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -998;
		_amsipTask.amsessionmute(did);
		return 0;
    }
    public int unmute(){
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -999;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -998;
		_amsipTask.amsessionunmute(did);
		return 0;
    }

    public boolean isMuted(){
    	return mMuted;
    }
    public boolean isOnHold(){
    	return mOnHold;
    }
    
    public int startvideo(){
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return -1;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return -1;
		int res = _amsipTask.amsessionaddvideo(did);
		if (res >= 0){
			mVideoStarted=true;
		}
		if (res >= 0){
			return 0;
		}
		return -1;
    }
    
    public void sendrtprtmf(String digit){
    	// DTMF goes out only while the call has a positive cid and is in call (state 2); otherwise
    	// the digit is dropped without notice.
    	if (this.cid<=0) return;
		if (this.mState!=2) return;//if not in call, do nothing
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return;
		_amsipTask.amsessionsendrtpdtmf(this.did, digit);
    }

    public void sendinfortmf(String digit){
    	if (this.cid<=0) return;
		if (this.mState!=2) return;//if not in call, do nothing
    	IAmsipService _service = AmsipService.getService();
		if(_service==null) return;
		AmsipTask _amsipTask = _service.getAmsipTask();
		if(_amsipTask ==null) return;
		// Sends the digit with a duration of 480.
		_amsipTask.amsessionsenddtmfwithduration(this.did, digit, 480);
    }
}
