/*
 * Runs the in-call screen as a fragment. It listens for call events from AmsipService, keeps the
 * calls it has seen in the static mAmsipCalls list, and repaints the caller name, status, timer
 * and button icons for the selected call in active_cid. onClick answers, rejects, hangs up, mutes,
 * holds, switches the speaker or opens the video screen for the call picked by getCurrentCall. The
 * listener is added in onResume and removed in onPause, where the list is also cleared and nulled,
 * so events and clicks only see calls added between those two. While a call is live, a proximity
 * sensor (or a proximity wake lock when no sensor exists) blanks the page, and call start and end
 * are reported to a server through onLine.
 */
package com.beldanix.vbyantisip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.AudioCompatibility;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.amsip.video.EpicORB411Call;
import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.ImageLoaderAsync;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements four listener roles: view clicks, sensor readings, call events from the service, and
 * web service replies for the status reports that onLine sends, which are ignored.
 */
public class InCallActivity extends Fragment implements View.OnClickListener,
		SensorEventListener, IAmsipServiceListener, OnWebServiceProcessXML {
	/** USED FOR PROXIMITY **/
	private PowerManager.WakeLock mProximityWakeLock = null;
	/**
	 * Set to null in onCreate when no proximity sensor exists, so onDestroy only unregisters when
	 * a listener was actually registered.
	 */
	private SensorManager mSensorManager = null;
	private Sensor mSensor = null;
	/**
	 * Gate for onSensorChanged. The sensor listener stays registered for the fragment's whole
	 * life, and only this flag decides whether readings blank the page.
	 */
	private boolean mSensorEnabled = false;

	/** END : USED FOR PROXIMITY **/
	static final int DIALOG_DTMF = 0;

	/**
	 * Static, so the speaker state outlives a fragment instance. Every path that switches the
	 * speaker off also resets this flag and redraws the speaker icon.
	 */
	static boolean speaker_mode = false;

	/**
	 * Created in onResume, then cleared and set to null in onPause; clicks and callbacks between
	 * those two rely on it. A call stays listed until onRemoveAmsipCallEvent removes it, so ended
	 * calls with mState 3 or more can still be in it.
	 */
	static List<AmsipCall> mAmsipCalls = null;
	private Button mButton_dtmf, mButton_mute, mButton_hold,
			mButton_speaker,
			mButton_dtmf0, mButton_dtmf1, mButton_dtmf2, mButton_dtmf3,
			mButton_dtmf4, mButton_dtmf5, mButton_dtmf6, mButton_dtmf7,
			mButton_dtmf8, mButton_dtmf9, mButton_dtmfstar, mButton_dtmfsharp, epicORBHome, voipMessages;
	private ImageButton mButton_back, mButton_next, mButton_dtmfquit;

	private ImageButton mButton_call, mButton_hang;
	private TextView mTextView_lossrate, mTextView_uploadrate,
			mTextView_downloadrate;
	private TextView mTextView_remoteuri, mTextView_status;
	private Chronometer mChronometer_duration;
	private ImageView mImageView_contactimage;

	/**
	 * cid of the call shown on screen, or -1 when none is selected. getCurrentCall picks again
	 * when it is -1 or names a call no longer listed.
	 */
	public static int active_cid = -1;
	/**
	 * When set, the next established call with video enabled shows the voice/video choice popup
	 * instead of starting video at once. updateCallInfo clears it after one use.
	 */
	public static boolean incomingCallCheck = false;
	private ImageLoaderAsync imageloader;

	/**
	 * Builds the keypad dialog for DIALOG_DTMF, wiring the twelve key buttons and the quit button
	 * to onClick; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		case DIALOG_DTMF:
			dialog = new Dialog(getActivity().getApplicationContext());
			dialog.setContentView(R.layout.dtmf_layout);
			dialog.setTitle(getString(R.string.incall_dtmf_title));
			mButton_dtmf0 = (Button) dialog.findViewById(R.id.Dtmf0);
			mButton_dtmf0.setOnClickListener(this);
			mButton_dtmf1 = (Button) dialog.findViewById(R.id.Dtmf1);
			mButton_dtmf1.setOnClickListener(this);
			mButton_dtmf2 = (Button) dialog.findViewById(R.id.Dtmf2);
			mButton_dtmf2.setOnClickListener(this);
			mButton_dtmf3 = (Button) dialog.findViewById(R.id.Dtmf3);
			mButton_dtmf3.setOnClickListener(this);
			mButton_dtmf4 = (Button) dialog.findViewById(R.id.Dtmf4);
			mButton_dtmf4.setOnClickListener(this);
			mButton_dtmf5 = (Button) dialog.findViewById(R.id.Dtmf5);
			mButton_dtmf5.setOnClickListener(this);
			mButton_dtmf6 = (Button) dialog.findViewById(R.id.Dtmf6);
			mButton_dtmf6.setOnClickListener(this);
			mButton_dtmf7 = (Button) dialog.findViewById(R.id.Dtmf7);
			mButton_dtmf7.setOnClickListener(this);
			mButton_dtmf8 = (Button) dialog.findViewById(R.id.Dtmf8);
			mButton_dtmf8.setOnClickListener(this);
			mButton_dtmf9 = (Button) dialog.findViewById(R.id.Dtmf9);
			mButton_dtmf9.setOnClickListener(this);
			mButton_dtmfstar = (Button) dialog.findViewById(R.id.Dtmfp);
			mButton_dtmfstar.setOnClickListener(this);
			mButton_dtmfsharp = (Button) dialog.findViewById(R.id.Dtmfs);
			mButton_dtmfsharp.setOnClickListener(this);
			mButton_dtmfquit = (ImageButton) dialog.findViewById(R.id.Dtmf_quit);
			mButton_dtmfquit.setOnClickListener(this);
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("InCallActivity", "lifecycle // onCreate");
		super.onCreate(savedInstanceState);

		// Publishes this instance through a static field of Epic411_Home, so that class can reach
		// the call screen.
		Epic411_Home.callActivity = this;
		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		imageloader = ImageLoaderAsync.getInstance(this.getActivity());

		mSensorEnabled = false;
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		// Prefers a real proximity sensor. Its listener is registered here and only unregistered
		// in onDestroy, so readings arrive even when no call is live; mSensorEnabled filters them.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_UI);
			Log.i("AmsipService", "proximity sensor detected (Sensor.TYPE_PROXIMITY)");
		} else {
			// no proximity sensor: fall back to the hidden PROXIMITY_SCREEN_OFF_WAKE_LOCK through reflection
			mSensorManager = null;
			// getSupportedWakeLockFlags and PROXIMITY_SCREEN_OFF_WAKE_LOCK are looked up by
			// reflection. Any failure, such as a missing method or field, lands in the catch and
			// leaves the screen with no proximity support at all.
			try {
				Method method = pm.getClass().getDeclaredMethod(
						"getSupportedWakeLockFlags");
				int supportedFlags = (Integer) method.invoke(pm);

				Log.i("AmsipService", ">>> Flags supported : " + supportedFlags);

				int proximityScreenOffWakeLock = (Integer) PowerManager.class
						.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
						.get(null);

				// The lock is created only when the supported-flags mask contains the proximity
				// flag bit.
				if ((supportedFlags & proximityScreenOffWakeLock) != 0x0) {
					Log.i("AmsipService", "proximity sensor detected (PROXIMITY_SCREEN_OFF_WAKE_LOCK)");
					mProximityWakeLock = pm.newWakeLock(
							proximityScreenOffWakeLock, "AmsipService");
					// Not reference counted, so one release undoes any number of acquires.
					// turnOnProximitySensor also checks isHeld before it acquires.
					mProximityWakeLock.setReferenceCounted(false);
				} else {
					Log.i("AmsipService", "NO proximity sensor detected (1)");
				}
			} catch (Exception e) {
				mProximityWakeLock = null;
				Log.i("AmsipService", "NO proximity sensor detected (2)");
			}
		}

		// No call is selected yet; onResume resets this again.
		active_cid = -1;
		// Lets onCreateOptionsMenu add the bluetooth toggle menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		Log.i("InCallActivity", "lifecycle // onResume");
		super.onResume();
		// While this screen is shown, the volume keys drive the stream chosen by
		// AudioCompatibility; onPause hands them back.
		getActivity().setVolumeControlStream(AudioCompatibility.mAudiomanager_stream_type);

		// Rebuilt here because onPause nulls it. Within this class, calls are added back only by
		// onNewAmsipCallEvent.
		if (mAmsipCalls == null) {
			mAmsipCalls = new ArrayList<AmsipCall>();
		}
		active_cid = -1;
		/** ** INIT STATUS **** */
		IAmsipService _service = AmsipService.getService();
		if (_service != null) {
			// The listener must be in place before call events can reach this screen;
			// removeListener in onPause is its counterpart.
			_service.addListener(this);
		}

		// With no call listed, updateCallInfo(null) takes its call-over branch. That branch blanks
		// the labels and reports the online status when the sip status preference is set.
		if (mAmsipCalls.size() > 0) {
			Log.i("InCallActivity", "lifecycle // onResume: active call pending");
		} else {
			Log.i("InCallActivity", "lifecycle // onResume: no active call pending");
			updateCallInfo(null);
		}

		// Proximity handling resumes only for an established call (mState 2) that has a positive
		// dialog id.
		for (AmsipCall _pCall : mAmsipCalls) {
			if (_pCall.did > 0 && _pCall.mState == 2) {
				turnOnProximitySensor();
				break;
			}
		}

	}

	@Override
	public void onPause() {
		try {
			Log.i("InCallActivity", "lifecycle // onPause");
			IAmsipService _service = AmsipService.getService();
			if (_service != null) {
				_service.removeListener(this);
			}

			// The transaction is committed even when no "Send Dtmf" dialog is found; in that case
			// it is empty.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag("Send Dtmf");
			if (prev != null) {
				Log.i("InCallActivity", "lifecycle // onPause: removing dtmf dialog component");
				ft.remove(prev);
				prev.dismiss();
			}
			ft.commit();

			// Drops every call this screen knew about; onResume creates a new list.
			mAmsipCalls.clear();
			mAmsipCalls = null;

			Log.i("InCallActivity", "lifecycle // onPause");
			turnOffProximitySensor();
			// USE_DEFAULT_STREAM_TYPE gives the volume keys back to the default stream outside
			// this screen.
			getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		} catch (Exception e) {
			// Any failure above is only logged, so super.onPause still runs, as the framework
			// requires.
			Log.e("Exception", e.toString());
		}
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		Log.i("InCallActivity", "lifecycle // onDestroy");
		// The proximity flag or lock is released before the sensor listener is dropped, and the
		// page is shown again if it was hidden.
		turnOffProximitySensor();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mSensor = null;
		mSensorManager = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.incall_layout, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("InCallActivity", "lifecycle // onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		mButton_back = (ImageButton) getView().findViewById(
				R.id.ImageButton_back);
		mButton_next = (ImageButton) getView().findViewById(
				R.id.ImageButton_next);
		// Stays hidden until updateCallInfo sees more than one live call.
		mButton_back.setVisibility(View.GONE);
		mTextView_remoteuri = (TextView) getView().findViewById(
				R.id.TextView_remoteuri);
		mTextView_status = (TextView) getView().findViewById(
				R.id.TextView_status);
		mChronometer_duration = (Chronometer) getView().findViewById(
				R.id.Chronometer_duration);
		mTextView_lossrate = (TextView) getView().findViewById(
				R.id.TextView_lossrate);
		mTextView_uploadrate = (TextView) getView().findViewById(
				R.id.TextView_uploadrate);
		mTextView_downloadrate = (TextView) getView().findViewById(
				R.id.TextView_downloadrate);

		mButton_call = (ImageButton) getView().findViewById(R.id.Button_call);
		mButton_hang = (ImageButton) getView().findViewById(R.id.Button_hang);
		mButton_dtmf = (Button) getView().findViewById(R.id.Button_dtmf);
		mButton_mute = (Button) getView().findViewById(R.id.Button_mute);
		mButton_hold = (Button) getView().findViewById(R.id.Button_hold);
		mButton_speaker = (Button) getView().findViewById(R.id.Button_speaker);

		epicORBHome = (Button) getView().findViewById(R.id.Button_home);
		voipMessages = (Button) getView().findViewById(R.id.voipMessage);
		// Nothing in this class makes the message button visible, although its clicks are still
		// wired to onClick.
		voipMessages.setVisibility(View.GONE);

		mButton_call.setOnClickListener(this);
		mButton_hang.setOnClickListener(this);
		mButton_dtmf.setOnClickListener(this);
		mButton_mute.setOnClickListener(this);
		mButton_hold.setOnClickListener(this);
		mButton_speaker.setOnClickListener(this);
		epicORBHome.setOnClickListener(this);
		voipMessages.setOnClickListener(this);

		mImageView_contactimage = (ImageView) getView().findViewById(R.id.ImageView_contactimage);

		// The next button's background mirrors the stored sip status flag: active when true, stop
		// when false. chnageButtonsStatus repeats this later.
		SharedPreferences settingsfile = getActivity().getSharedPreferences("EpicORB", 0);
		if (settingsfile.getBoolean(Epic411_Home.sipStatus, false)) {
			mButton_next.setBackgroundResource(R.drawable.active);
		} else {
			mButton_next.setBackgroundResource(R.drawable.stop);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_togglebluetooth, menu);

	}

	/**
	 * Resolves the call to act on and may change active_cid as a side effect. A selected cid that
	 * is still listed wins. Otherwise it takes the first call with cid > 0 and mState < 3, and
	 * failing that the first call with cid > 0 even if it has ended. Example: active_cid 7 is not
	 * listed and the list is [cid 3 state 3, cid 5 state 2], so active_cid becomes -1, then 5, and
	 * that call is returned.
	 */
	private AmsipCall getCurrentCall() {
		if (active_cid > 0) {
			/* get the call by cid */
			for (AmsipCall pCall : mAmsipCalls) {
				if (pCall.cid == active_cid) {
					return pCall;
				}
			}
			// The selected call has left the list, so the checks below make a fresh pick.
			active_cid = -1;
		}
		if (active_cid == -1) {
			/* get an alive call */
			for (AmsipCall pCall : mAmsipCalls) {
				if (pCall.cid > 0 && pCall.mState < 3) {
					active_cid = pCall.cid;
					return pCall;
				}
			}
			/* get the closer to be alive */
			for (AmsipCall pCall : mAmsipCalls) {
				if (pCall.cid > 0) {
					active_cid = pCall.cid;
					return pCall;
				}
			}
		}
		return null;
	}

	// /ON CLICK LISTNER
	@Override
	public void onClick(View v) {
		// This button handles messaging. With no call listed it shows a toast when VoipMessageHide
		// is set, and otherwise opens the reply flow; during a call it refuses with a toast.
		// Execution then continues into the call handling below.
		if (v == mButton_dtmf) {
			Log.e("mAmsipCalls == ", "" + mAmsipCalls.size());
			if (mAmsipCalls.size() == 0) {
				
				if (EpicORB411Call.VoipMessageHide) {
					Toast.makeText(getActivity(), "You could not send message! No user selected.", Toast.LENGTH_LONG).show();
				
				} else {
					EpicORB411Call.ReplyAllMessage(getActivity(),getView().findViewById(R.id.voipMessage)) ;
				}
				
			} else {
				Toast.makeText(getActivity(),
						"You cannot send message during the call.",
						Toast.LENGTH_LONG).show();
			}
		}

		// Returns to the home activity with CLEAR_TOP, so an existing instance in the task is
		// brought forward with the activities above it closed; the host activity is then finished.
		if (v == epicORBHome) {
			
			try {
			FragmentActivity pTB = this.getActivity();
			Intent newIntent = new Intent(pTB, Epic411_Home.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			pTB.finish();
			} catch (Exception e) {
				Log.e("Exception Home == ", e.toString());
			}
		}

		if (v == voipMessages) {			
			EpicORB411Call.ReplyAllMessage(getActivity() , getView().findViewById(R.id.voipMessage));
		}

		// None of the branches above return, so every click, including home and message clicks,
		// also passes through this call handling.
		if (mAmsipCalls != null) {
			for (AmsipCall _pCall : mAmsipCalls) {
				if (_pCall.cid > 0) {
					Log.i("AmsipService", "pCall : [cid:" + _pCall.cid + "|did:" + _pCall.did + "|state:" + _pCall.mState + "]");
				}
			}

			// getCurrentCall may update active_cid. A null result means no listed call could be
			// picked.
			AmsipCall pCall = getCurrentCall();
			if (pCall == null) {
				// With no call picked, audio goes back to normal and proximity handling stops if a
				// live call (cid > 0, mState < 3) is still counted. The selection is cleared in
				// either case.
				int count = 0;
				for (AmsipCall _pCall : mAmsipCalls) {
					if (_pCall.cid > 0 && _pCall.mState < 3) {
						count++;
						break;
					}
				}
				if (count > 0) {
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						if (speaker_mode) {
							_service.setSpeakerModeOff();
							mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									null,
									getResources().getDrawable(R.drawable.icon_off));
							speaker_mode = false;
						}

						_service.stopPlayer();
						_service.setAudioNormalMode();
					}

					turnOffProximitySensor();
				}
				active_cid = -1;
				return;
			}

			// Call button: a call not yet established (mState 0 or 1) is answered with code 200,
			// and an established one (mState 2) switches to video.
			if (v == mButton_call) {
				if (pCall.cid > 0 && pCall.mState < 2) {
					int i = pCall.answer(200, 1);
					updateCallInfo(pCall);
					IAmsipService _service = AmsipService.getService();
					// In-call audio mode is set only when answer returned a non-negative result.
					// The speaker is forced off and its icon reset.
					if (_service != null && i >= 0) {
						// audio should be available now
						_service.stopPlayer();
						_service.setAudioInCallMode();
						if (speaker_mode) {
							_service.setSpeakerModeOff();
							mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									null,
									getResources().getDrawable(R.drawable.icon_off));
							speaker_mode = false;
						}
					}

					if (i >= 0) {
						turnOnProximitySensor();
					}
					return;
				} else if (pCall.cid > 0 && pCall.mState == 2) {

					// VIDEO CALL CODE STARTED
					Log.i("AmsipService", "starting video");
					// Video is started at most once per call. The video screen opens only if
					// mVideoStarted is true afterwards and the SDK level is above 4; the dialog id
					// goes in the "did" extra.
					if (pCall.mVideoStarted == false) {
						Log.i("AmsipService", "starting video2");
						pCall.startvideo();
					}

					if (Build.VERSION.SDK_INT > 4) {
						if (pCall.mVideoStarted == true) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClass(getActivity()
									.getApplicationContext(), InVideoCallActivity.class);
							if (Build.VERSION.SDK_INT >= 11) {
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
							Bundle bundle = new Bundle();
							bundle.putInt("did", pCall.did);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}
					}
					// VIDEO CALL CODE ENDS
					return;
				}

			} else if (v == mButton_hang) {
				// Hang button on a call not yet established: any ringtone is stopped first, then
				// the call is rejected with code 486, and stop() is tried if that answer fails.
				if (pCall.cid > 0 && pCall.mState < 2) {
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						_service.stopPlayer();
					}

					int i = pCall.answer(486, 1);
					if (i < 0) {
						i = pCall.stop();
					}

					if (i >= 0) {
						// This loop does not break, so active_cid ends on the last live call in
						// the list. Audio and proximity are reset only when that call is the one
						// being hung up. Example, with states not yet updated: in the list [cid 4
						// state 2, cid 9 state 1], hanging up 9 resets audio, while hanging up 4
						// leaves active_cid at 9 and keeps audio.
						for (AmsipCall _pCall : mAmsipCalls) {
							if (_pCall.cid > 0 && _pCall.mState < 3) {
								active_cid = _pCall.cid;
							}
						}
						if (active_cid == pCall.cid) {
							if (_service != null) {
								if (speaker_mode) {
									_service.setSpeakerModeOff();
									mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											null,
											getResources().getDrawable(R.drawable.icon_off));
									speaker_mode = false;
								}

								_service.stopPlayer();
								_service.setAudioNormalMode();
							}
							turnOffProximitySensor();
						}
					}

					if (i >= 0) {
						updateCallInfo(pCall);
					}
					return;
				} else if (pCall.cid > 0 && pCall.mState == 2) {
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						_service.stopPlayer();
					}

					int i = pCall.stop();
					if (i >= 0) {
						for (AmsipCall _pCall : mAmsipCalls) {
							if (_pCall.cid > 0 && _pCall.mState < 3) {
								active_cid = _pCall.cid;
							}
						}
						if (active_cid == pCall.cid) {
							if (_service != null) {
								if (speaker_mode) {
									_service.setSpeakerModeOff();
									mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											null,
											getResources().getDrawable(R.drawable.icon_off));
									speaker_mode = false;
								}

								_service.stopPlayer();
								_service.setAudioNormalMode();
							}
							turnOffProximitySensor();
						}

					}
					if (i >= 0) {
						updateCallInfo(pCall);
					}
					return;
				}

				// Any other state, for example an already ended call, only stops the player.
				IAmsipService _service = AmsipService.getService();
				if (_service != null) {
					_service.stopPlayer();
				}
				return;
			} else if (v == mButton_mute) {
				// Mute acts only on an established call (cid > 0, mState 2). mMuted is kept in
				// step by hand so updateCallInfo can redraw the icon later.
				if (!(pCall.cid > 0 && pCall.mState == 2)) {
					// button not availble
				} else {
					if (pCall.isMuted()) {
						pCall.unmute();
						pCall.mMuted = false;
						mButton_mute.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								null,
								getResources().getDrawable(R.drawable.icon_off));
					} else {
						pCall.mute();
						pCall.mMuted = true;
						mButton_mute.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								null,
								getResources().getDrawable(R.drawable.icon_on));
					}
				}
			} else if (v == mButton_hold) {
				if (!(pCall.cid > 0 && pCall.mState == 2)) {
					// button not availble
				} else {
					// Hold music is read from rings/holdmusic.wav under the app files directory.
					// The existence check only logs; the path is passed to hold() whether or not
					// the file exists.
					String appPath = getActivity().getApplication().getApplicationContext().getFilesDir().getAbsolutePath();

					Log.i("AmsipService", appPath);
					appPath = appPath + "/rings";

					File file = new File(appPath, "holdmusic.wav");
					if (file.exists()) {
						Log.i("AmsipService", "holdmusic.wav exist!");
					}
					// As with mute, mOnHold is updated here so updateCallInfo can restore the hold
					// icon.
					if (pCall.isOnHold()) {
						pCall.offhold();
						pCall.mOnHold = false;
						mButton_hold.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								null,
								getResources().getDrawable(R.drawable.icon_off));
					} else {
						pCall.hold(file.getAbsolutePath());
						pCall.mOnHold = true;
						mButton_hold.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								null,
								getResources().getDrawable(R.drawable.icon_on));
					}
				}
			} else if (v == mButton_speaker) {
				// The speaker toggles only while some listed call has cid > 0 and mState of 2 or
				// less. The restart flags on AudioInput and AudioOutput are raised after each
				// switch.
				IAmsipService _service = AmsipService.getService();
				if (_service != null) {
					for (AmsipCall _pCall : mAmsipCalls) {
						if (_pCall.cid > 0 && _pCall.mState <= 2) {
							if (speaker_mode) {
								_service.setSpeakerModeOff();
								AudioInput.restart = true;
								AudioOutput.restart = true;

								mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										null,
										getResources().getDrawable(R.drawable.icon_off));
								speaker_mode = false;
							} else {
								_service.setSpeakerModeOn();
								AudioInput.restart = true;
								AudioOutput.restart = true;

								speaker_mode = true;
								mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										null,
										getResources().getDrawable(R.drawable.icon_on));
							}
							break;
						}
					}
				}
			}
		} else {
			// This is not supposed to happen?
			Log.e("AmsipService", "mAmsipCalls==null // This is not supposed to happen?");
		}
	}

	/**
	 * Refreshes the traffic labels from the stack for the first listed call with cid > 0 and
	 * mState of 2 or less. It shows zeros when there is no such call or that call has no dialog
	 * id. Example: an upload of 12.5 shows "up: 12.50 Kb/s" and a loss of 3 shows "loss: 3.00%".
	 * It runs when onNewAmsipCallEvent receives a null call.
	 */
	public void onUpdateUi() {

		IAmsipService _service = AmsipService.getService();
		if (_service == null) {
			return;
		}

		AmsipTask _amsipTask = _service.getAmsipTask();
		if (_amsipTask == null) {
			return;
		}

		AmsipCall pCall = null;

		for (AmsipCall _pCall : mAmsipCalls) {
			if (_pCall.cid > 0 && _pCall.mState <= 2) {
				pCall = _pCall;
				break;
			}
		}

		if (pCall == null || pCall.cid <= 0 || pCall.did <= 0) {
			mTextView_uploadrate.setText("up: 0.00Kb/s");
			mTextView_downloadrate.setText("down: 0.00Kb/s");
			mTextView_lossrate.setText("loss: 00%");
			return;
		}

		float val = _amsipTask
				.amsessiongetaudiouploadbandwidth(pCall.did);
		this.mTextView_uploadrate.setText(String
				.format("up: %.02f Kb/s", val));
		val = _amsipTask.amsessiongetaudiodownloadbandwidth(pCall.did);
		this.mTextView_downloadrate.setText(String.format(
				"down: %.02f Kb/s", val));
		val = _amsipTask.amsessiongetaudiopacketloss(pCall.did);
		this.mTextView_lossrate.setText(String.format("loss: %.2f%%", val));
	}

	/**
	 * Sets the display name by passing the result of amurigetusername on the remote uri to
	 * getUserName. Without the service or its task, it uses the raw uri and the placeholder image
	 * instead.
	 */
	private void fillContactInfoFromNumber(AmsipCall pCall) {
		IAmsipService _service = AmsipService.getService();
		if (_service == null) {
			pCall.mDisplayName = pCall.mRemoteUri;
			pCall.mContactImage = getResources().getDrawable(R.drawable.user_dummy_img);
		} else {
			AmsipTask _amsipTask = _service.getAmsipTask();
			if (_amsipTask == null) {
				pCall.mDisplayName = pCall.mRemoteUri;
				pCall.mContactImage = getResources().getDrawable(R.drawable.user_dummy_img);
			} else {
				String number = _amsipTask.amurigetusername(pCall.mRemoteUri);
				pCall.mDisplayName = getUserName(number);
			}
		}
	}

	// / get userName
	public String getUserName(String number) {

		// Returns the name stored in the local database for the number. If opening or querying the
		// database throws, the number itself is returned. If mDisplayName is still null
		// afterwards, updateCallInfo falls back to the uri.
		Epic411_dataBase db = null;
		String name = number;
		try {
			db = new Epic411_dataBase(getActivity());
			db.open();
			name = db.epicVoipName(number);
			db.close();
		} catch (Exception e) {
			db.close();
			Log.e("DisplayNAme == ", e.toString());
		}

		return name;
	}

	/**
	 * Repaints the screen. With an empty list it resets every label and icon, turns the speaker
	 * off, and reports the online status when the sip status preference is set. Otherwise it shows
	 * the back and next buttons when two or more calls are live, and repaints details only for a
	 * call whose cid equals active_cid.
	 */
	public void updateCallInfo(AmsipCall call) {
		if (mAmsipCalls.size() == 0) {
			// Call is over

			IAmsipService _service = AmsipService.getService();
			if (_service != null) {
				if (speaker_mode) {
					_service.setSpeakerModeOff();
					mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							getResources().getDrawable(R.drawable.icon_off));
				}
			}
			speaker_mode = false;

			mTextView_remoteuri.setTextSize(25);
			mTextView_remoteuri.setText("");
			if (android.os.Build.VERSION.SDK_INT < 16) {
				mImageView_contactimage.setBackgroundDrawable(null);
			} else {
				mImageView_contactimage.setBackground(null);
			}

			mTextView_status.setTextSize(25);
			mTextView_status.setText("");

			mChronometer_duration.setTextSize(25);
			mChronometer_duration.setText("00:00");

			// Clears the shared photo url, so the next call does not pick up the previous caller's
			// picture from it.
			Epic411_Constant.SIPPhotoURL = "";

			mButton_back.setVisibility(View.GONE);
			
			mButton_mute.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					getResources().getDrawable(R.drawable.icon_off));
			mButton_hold.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					getResources().getDrawable(R.drawable.icon_off));
			mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					getResources().getDrawable(R.drawable.icon_off));
			mButton_call.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_call));

			SharedPreferences settingsfile = getActivity().getSharedPreferences("EpicORB", 0);
			if (settingsfile.getBoolean(Epic411_Home.sipStatus, false)) {
				onLine(Epic411_Constant.OnLine);
			}

		} else {
			if (mAmsipCalls.size() > 1) {
				int count_active = 0;
				for (AmsipCall _pCall : mAmsipCalls) {
					if (_pCall.cid > 0 && _pCall.mState < 3) {
						count_active++;
					}
				}
				if (count_active > 1) {
					mButton_back.setVisibility(View.VISIBLE);
					mButton_next.setVisibility(View.VISIBLE);
				}
			}

			// Only the selected call is drawn, so status events for other calls leave the details
			// unchanged.
			if (call != null && call.cid == active_cid) {
				if (call.mDisplayName == null) {
					try {
						fillContactInfoFromNumber(call);
					} catch (Exception e) {
						e.printStackTrace();
						call.mDisplayName = call.mRemoteUri;
						call.mContactImage = getResources().getDrawable(R.drawable.user_dummy_img);
					}
				}

				// When no contact name was found, the uri is shown and the on-call status is sent.
				// A found name skips that report.
				if (call.mDisplayName == null) {
					// The contact name was not found: fall back to the remote uri
					call.mDisplayName = call.mRemoteUri;
					onLine(Epic411_Constant.OnCall);

				}

				ImageLoader imageLoaders = new ImageLoader(getActivity().getApplicationContext());
				// The tag records the url being loaded into this view. The url comes from a static
				// field that other code sets.
				mImageView_contactimage.setTag(Epic411_Constant.SIPPhotoURL);
				imageLoaders.DisplayImage(Epic411_Constant.SIPPhotoURL, getActivity(), mImageView_contactimage);

				mTextView_remoteuri.setTextSize(25);
				mTextView_remoteuri.setText(call.mDisplayName);
				Log.e("Name == ", call.mDisplayName);

				// Shrinks the font one step at a time until the name fits the view width or the
				// size reaches 10. Before layout the width reads 0, so 200 is used instead.
				// Example: a name measuring 260 in a width of 200 keeps stepping down until it
				// measures 200 or less.
				float size = mTextView_remoteuri.getTextSize();
				float max_width = mTextView_remoteuri.getWidth();
				if (max_width == 0f) {
					max_width = 200f;
				}

				while ((mTextView_remoteuri.getPaint().measureText(call.mDisplayName) > max_width)
						&& size > 10) {
					// TextView text is too big, decrease its size by 1 pixel and try again
					mTextView_remoteuri.setTextSize(--size);
				}

				// Status text by state: an incoming call below mState 2 shows incoming; an
				// outgoing one shows trying at 0 and ringing at 1. State 2 then overrides with
				// established and starts the timer from established_date; 3 or more shows
				// disconnected and stops the timer.
				if (call.isIncomingCall()) {
					if (call.mState < 2) {

						mTextView_status.setText(getString(R.string.incoming_call));
					}
				} else {
					if (call.mState < 1) {

						mTextView_status.setText(getString(R.string.state_trying));
					} else if (call.mState < 2) {

						mTextView_status.setText(getString(R.string.state_ringing));
					}
				}

				if (call.mState == 2) {

					mTextView_status.setText(getString(R.string.state_established));
					mChronometer_duration.setBase(call.established_date);
					mChronometer_duration.start();
				} else if (call.mState >= 3) {

					mTextView_status.setText(getString(R.string.state_disconnected));
					mChronometer_duration.stop();
				}

				size = mTextView_status.getTextSize();
				max_width = mTextView_status.getWidth();
				if (max_width == 0f) {
					max_width = 200f;
				}
				// The same shrink-to-fit rule applies to the status text.
				while ((mTextView_status.getPaint().measureText(mTextView_status.getText().toString()) > max_width)
						&& size > 10) {
					// TextView text is too big, decrease its size by 1 pixel and try again
					mTextView_status.setTextSize(--size);
				}

				if (!call.mMuted) {
					mButton_mute.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_off));
				} else {
					mButton_mute.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							getResources().getDrawable(R.drawable.icon_on));
				}
				if (!call.mOnHold) {
					mButton_hold.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							getResources().getDrawable(R.drawable.icon_off));
				} else {
					mButton_hold.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null,
							getResources().getDrawable(R.drawable.icon_on));
				}

				// Once established, the call button shows the video icon. With video calls
				// enabled, either the voice/video popup is offered once (incomingCallCheck is
				// cleared here) or video starts at once.
				if (call.mState == 2) {

					mButton_call.setImageDrawable(getResources().getDrawable(R.drawable.icon_video));
					if (EpicORB411Call.VideoCallCheck) {
						if (incomingCallCheck) {
							incomingCallCheck = false;
							IncomingCallBtn();
						} else {
							videoCall();
						}
					}

				} else {
					mButton_call.setImageDrawable(getResources().getDrawable(R.drawable.icon_call));
				}
			}
		}

	}

	@Override
	public void onNewAmsipCallEvent(final AmsipCall call) {
		PageActivity pageActivity = PageActivity.getPageActivity();
		if (pageActivity == null) {
			Log.e("InCallActivity", "pageActivity is null for onNewAmsipCallEvent event?");
			return;
		}
		pageActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (call == null) {
					onUpdateUi();
					return;
				}
				if (call != null) {
					for (AmsipCall _pCall : mAmsipCalls) {
						if (_pCall.cid == call.cid && _pCall.did == call.did) {
							Log.e("AmsipService", "Adding twice the same call on InCallActivity");
							return;
						}
					}

					if (call.mState == 2) {
						turnOnProximitySensor();
					} else if (!call.mIncomingCall) {
						turnOnProximitySensor();
					}

					mAmsipCalls.add(call);

					active_cid = call.cid;

					updateCallInfo(call);
					return;
				}

			}
		});

	}

	@Override
	public void onRemoveAmsipCallEvent(final AmsipCall call) {
		PageActivity pageActivity = PageActivity.getPageActivity();
		if (pageActivity == null) {
			Log.e("InCallActivity", "pageActivity is null for onRemoveAmsipCallEvent event?");
			return;
		}
		pageActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (call == null) {
					return;
				}
				// The removed call, or a remaining call selected in its place, is passed to
				// updateCallInfo, which only repaints details if its cid is the selected one.
				mAmsipCalls.remove(call);
				AmsipCall shown = call;

				// If the removed call was selected, the first live remaining call takes over. When
				// none is live, active_cid keeps the removed cid, so updateCallInfo still runs: it
				// resets the screen if the list is now empty and repaints the removed call
				// otherwise.
				if (active_cid == call.cid) {
					for (AmsipCall _pCall : mAmsipCalls) {
						if (_pCall.cid > 0 && _pCall.mState < 3) {
							active_cid = _pCall.cid;
							shown = _pCall;
							break;
						}
					}
				}

				if (active_cid != -1) {
					// either still on going, or remaining but not for this
					// dialog
					updateCallInfo(shown);
				}

				// Proximity is turned on when a remaining call is established or is an outgoing
				// call in mState 1. It is switched off only when the list is empty; otherwise it
				// is left as it was.
				if (mAmsipCalls.size() != 0) {
					for (AmsipCall _pCall : mAmsipCalls) {
						if (_pCall.cid > 0
								&& (_pCall.mState == 2 || (_pCall.mState == 1 && !_pCall.isIncomingCall()))) {
							// another call is still active, keep the proximity sensor on
							turnOnProximitySensor();
							break;
						}
					}
				} else {
					turnOffProximitySensor();
				}
				return;
			}
		});

	}

	@Override
	public void onStatusAmsipCallEvent(final AmsipCall call) {
		PageActivity pageActivity = PageActivity.getPageActivity();
		if (pageActivity == null) {
			Log.e("InCallActivity", "pageActivity is null for onRemoveAmsipCallEvent event?");
			return;
		}
		pageActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (call != null) {
					updateCallInfo(call);
					return;
				}
			}
		});

	}

	@Override
	public void onRegistrationEvent(int rid, String remoteUri, int code, String reason) {
	}

	/**
	 * With a sensor, clears the gate and shows the page again. With the wake lock, releases it if
	 * held, and swallows any failure. With neither, does nothing.
	 */
	public void turnOffProximitySensor() {
		if (mSensor != null) {
			// proximity sensor:
			// - NO wake lock is used.
			// - wake up the screen
			mSensorEnabled = false;
			turnScreenOn();
		} else if (mProximityWakeLock != null) {
			// proximity wake lock: release it
			try {
				if (mProximityWakeLock != null && mProximityWakeLock.isHeld() == true) {
					mProximityWakeLock.release();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * With a sensor, only opens the gate, and onSensorChanged then hides the page when something
	 * is near. With the wake lock, acquires it unless it is already held. With neither, does
	 * nothing.
	 */
	public void turnOnProximitySensor() {
		if (mSensor != null) {
			// proximity sensor:
			// - NO wake lock is used.
			// - the screen is turned off in onSensorChanged
			mSensorEnabled = true;
		} else if (mProximityWakeLock != null) {
			// proximity wake lock: acquire it
			try {
				if (mProximityWakeLock != null && mProximityWakeLock.isHeld() == false) {
					mProximityWakeLock.acquire();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Does not drive the display. It shows the host activity's page_layout view and leaves
	 * fullscreen; a missing activity or view is caught and printed.
	 */
	private void turnScreenOn() {
		try {
			FragmentActivity pTB = this.getActivity();
			((LinearLayout) pTB.findViewById(R.id.page_layout)).setVisibility(View.VISIBLE);

			Window pW = pTB.getWindow();
			pW.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			pW.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Blanks the screen by hiding page_layout and switching the window to fullscreen; the display
	 * itself stays powered.
	 */
	private void turnScreenOff() {
		try {
			FragmentActivity pTB = this.getActivity();
			((LinearLayout) pTB.findViewById(R.id.page_layout)).setVisibility(View.INVISIBLE);
			Window pW = pTB.getWindow();
			pW.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			pW.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A reading below the sensor's maximum range counts as near. Example: with a range of 5.0, a
	 * value of 0.0 hides the page and turns the speaker off, and a value of 5.0 shows the page
	 * again. Readings are ignored while mSensorEnabled is false.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mSensorEnabled) {
			float farValue = mSensor.getMaximumRange();
			if (event.values[0] < farValue) {
				// near means turn off screen
				Log.i("AmsipService", "onSensorChanged: active");
				turnScreenOff();
				// switch the speaker off while the phone is held to the ear
				IAmsipService _service = AmsipService.getService();
				if (_service != null) {
					if (speaker_mode) {
						_service.setSpeakerModeOff();
						AudioInput.restart = true;
						AudioOutput.restart = true;
						speaker_mode = false;
						mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								null,
								getResources().getDrawable(R.drawable.icon_off));
					}
				}
			} else {
				// far, turn the screen on
				Log.i("AmsipService", "onSensorChanged: inactive");
				turnScreenOn();
			}
		}
	}

	/**
	 * Repaints the next button from the stored sip status flag on the UI thread, so it can be
	 * called from any thread. Failures while posting are logged.
	 */
	public void chnageButtonsStatus() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					SharedPreferences settingsfile = getActivity().getSharedPreferences("EpicORB", 0);

					if (settingsfile.getBoolean(Epic411_Home.sipStatus, false)) {
						mButton_next.setBackgroundResource(R.drawable.active);
					} else {
						mButton_next.setBackgroundResource(R.drawable.stop);
					}
				}
			});
		} catch (Exception e) {
			Log.e("Exception e====", e.toString());
		}
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {

	}

	@Override
	public void setServerError(int id, String msg) {

	}

	/**
	 * Reports a call status to the server. The device id is read from the local database the first
	 * time it is blank; if that fails, errors are ignored and no report is sent. OnCall also needs
	 * the peer id in EpicORB411Call.SIPtoDeviceId, while other statuses go out with an empty peer.
	 * The peer id is cleared afterwards, so it applies to one report.
	 */
	private void onLine(String callStatus) {
		try {
			if (Epic411_Constant.Epic411_DeviceId.trim().length() == 0) {

				Epic411_dataBase database = new Epic411_dataBase(getActivity());
				database.open();
				Epic411_Constant.Epic411_DeviceId = database.DeviceId();
				database.close();
			}
		} catch (Exception e) {
		}

		if (callStatus.trim().compareTo(Epic411_Constant.OnCall) == 0) {
			if (Epic411_Constant.Epic411_DeviceId.trim().length() > 0
					&& EpicORB411Call.SIPtoDeviceId.trim().length() > 0) {
				Epic411_Constant.sendSipStatus(Epic411_Constant.Epic411_DeviceId, EpicORB411Call.SIPtoDeviceId, callStatus, "", getActivity().getApplicationContext(), this);
			}
		} else {
			if (Epic411_Constant.Epic411_DeviceId.trim().length() > 0) {
				Epic411_Constant.sendSipStatus(Epic411_Constant.Epic411_DeviceId, "", callStatus, "", getActivity().getApplicationContext(), this);
			}
		}
		EpicORB411Call.SIPtoDeviceId = "";

	}

	/**
	 * Does the same as the call button in onClick, without a View. It answers a call below mState
	 * 2 with code 200, or starts video and opens the video screen for an established call.
	 */
	private void videoCall() {
		
		AmsipCall pCall = getCurrentCall();
		if (pCall == null) {
			return;
		}
		if (pCall.cid > 0 && pCall.mState < 2) {
			int i = pCall.answer(200, 1);
			updateCallInfo(pCall);
			IAmsipService _service = AmsipService.getService();
			if (_service != null && i >= 0) {
				// audio should be available now
				_service.stopPlayer();
				_service.setAudioInCallMode();
				if (speaker_mode) {
					_service.setSpeakerModeOff();
					mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_off));
					speaker_mode = false;
				}
			}

			if (i >= 0) {
				turnOnProximitySensor();
			}
			
		} else if (pCall.cid > 0 && pCall.mState == 2) {

			// VIDEO CALL CODE STARTED
			Log.i("AmsipService", "starting video");
			if (pCall.mVideoStarted == false) {
				Log.i("AmsipService", "starting video2");
				pCall.startvideo();
			}

			if (Build.VERSION.SDK_INT > 4) {
				if (pCall.mVideoStarted == true) {

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClass(getActivity().getApplicationContext(), InVideoCallActivity.class);
					if (Build.VERSION.SDK_INT >= 11) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					Bundle bundle = new Bundle();
					bundle.putInt("did", pCall.did);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);

				}
			}
			// VIDEO CALL CODE ENDS

		}
	}

	/**
	 * Shows a popup that offers voice, video or ending the call, reusing the call log popup
	 * layout: its call button becomes voice, its delete button becomes video, and delete-all is
	 * hidden. Voice only closes the popup and leaves the call as it is.
	 */
	private void IncomingCallBtn() {
		Context mContext = getActivity().getBaseContext();
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.call_log_popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		Button VoiceCall = (Button) popupView.findViewById(R.id.call);
		Button VideoCall = (Button) popupView.findViewById(R.id.delete);
		Button deleteAllCallBtn = (Button) popupView.findViewById(R.id.deleteAll);
		deleteAllCallBtn.setVisibility(View.GONE);
		VoiceCall.setText("");
		VideoCall.setText("");
		VoiceCall.setBackgroundResource(R.drawable.voice_sip_call);
		VideoCall.setBackgroundResource(R.drawable.vido_sip_call);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		cancel.setText("End Call");
		// Focusable, so the popup takes touch input and the back key.
		popupWindow.setFocusable(true);

		VoiceCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});

		VideoCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoCall();
				popupWindow.dismiss();
			}

		});

		// End Call repeats the hang button logic of onClick on the current call. It then stops the
		// player and closes the popup whatever the call state.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AmsipCall pCall = getCurrentCall();
				if (pCall == null) {
					popupWindow.dismiss();
					return;
				}
				if (pCall.cid > 0 && pCall.mState < 2) {
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						_service.stopPlayer();
					}

					int i = pCall.answer(486, 1);
					if (i < 0) {
						i = pCall.stop();
					}

					if (i >= 0) {
						for (AmsipCall _pCall : mAmsipCalls) {
							if (_pCall.cid > 0 && _pCall.mState < 3) {
								active_cid = _pCall.cid;
							}
						}
						if (active_cid == pCall.cid) {
							if (_service != null) {
								if (speaker_mode) {
									_service.setSpeakerModeOff();
									mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_off));
									speaker_mode = false;
								}

								_service.stopPlayer();
								_service.setAudioNormalMode();
							}
							turnOffProximitySensor();
						}
					}

					if (i >= 0) {
						updateCallInfo(pCall);
					}

				} else if (pCall.cid > 0 && pCall.mState == 2) {
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						_service.stopPlayer();
					}

					int i = pCall.stop();
					if (i >= 0) {
						for (AmsipCall _pCall : mAmsipCalls) {
							if (_pCall.cid > 0 && _pCall.mState < 3) {
								active_cid = _pCall.cid;
							}
						}
						if (active_cid == pCall.cid) {
							if (_service != null) {
								if (speaker_mode) {
									_service.setSpeakerModeOff();
									mButton_speaker.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.icon_off));
									speaker_mode = false;
								}

								_service.stopPlayer();
								_service.setAudioNormalMode();
							}
							turnOffProximitySensor();
						}

					}
					if (i >= 0) {
						updateCallInfo(pCall);
					}
				}
				IAmsipService _service = AmsipService.getService();
				if (_service != null) {
					_service.stopPlayer();
				}

				popupWindow.dismiss();
			}

		});

		// The popup is shown 100 ms later through a Handler on the current thread's looper rather
		// than at once.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

			}

		}, 100L);

	}
}
