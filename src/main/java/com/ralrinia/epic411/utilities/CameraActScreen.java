/*
 * Records a portrait video from the front or back camera into the EpicORB folder on external
 * storage and hands the file path back to the caller. The surface callbacks open the camera when
 * the preview surface appears and release it when the surface goes away. onClick starts a
 * MediaRecorder on that same camera, toggles the shared public flag and swaps cameras. A recording
 * ends either on a second press of the video button or when MyCountStop runs out; both paths stop
 * the recorder, return result code 2 with the path in the "Name" extra and finish the activity. A
 * screen-dim wake lock is held from onCreate to onDestroy.
 */
package com.ralrinia.epic411.utilities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;

import java.io.File;
import java.io.IOException;

public class CameraActScreen extends FragmentActivity implements SurfaceHolder.Callback ,
		Camera.PictureCallback, View.OnClickListener {

	Button mButtonVideo = null;
	Button isPublic = null;
	EditText editLink = null;
	LayoutInflater controlInflater = null;
	public static int IMAGE_REQUEST_CODE = 1;
	public static int IMAGE_REQUEST_CODE_CHANGE = 100;
	SurfaceView surfaceView = null;
	SurfaceHolder surfaceHolder = null;
	Camera camera = null;
	/**
	 * True only after surfaceChanged has started a preview, so it can stop the old preview before
	 * changing parameters; stopCamera clears it.
	 */
	boolean previewing = false;
	byte[] mimagedata;
	ImageView mImageView;
	Button mButtonFlash;
	RelativeLayout mRelativeLayout;
	Dialog mDialog;
	Handler handler = new Handler();
	private boolean mAutoFocus = false;
	/**
	 * Output path of the current recording, set by startRecording and returned to the caller as
	 * the "Name" extra.
	 */
	String fiePath = "";
	public static String strPath;
	Button mButtonChangeCamera;
	/**
	 * Chooses which facing openFrontFacingCameraGingerbread opens; false means the back camera.
	 */
	private boolean isFrontCamera = false;
	/**
	 * True while idle and false while recording; onClick, the camera switch and onDestroy all
	 * branch on it.
	 */
	private boolean isStart = true;
	TextView textviewTimeRecord;
	Button cameraStatus;
	/**
	 * Milliseconds the countdown runs before the recording stops on its own, passed to MyCountStop
	 * with a 1000 ms tick.
	 */
	long timelimit = 121000;// available to change according to our need
	MyCountStop stopcounter;
	BitmapDrawable bitmapDrawable;
	String strLink;
	SharedPreferences mSharedPreferences;
	private PowerManager.WakeLock mWakeLock;
	static Bitmap mFinalBitmapSet;
	/**
	 * Folder for recordings; FileUploadCall deletes it recursively after a non-empty upload
	 * response.
	 */
	public static final String ROOT_DIR = Environment
			.getExternalStorageDirectory() + "/EpicORB/";
	ProgressDialog mProgressDialog;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, for the life of this activity; the lock is released in
		// onDestroy.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				getClass().getSimpleName());
		mWakeLock.acquire();
		setContentView(R.layout.camera_act);
		// init looks up views from the layout, so it must run after setContentView.
		init();
		this.mRelativeLayout = (RelativeLayout) this.findViewById(R.id.mmain);
		surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
		surfaceHolder = surfaceView.getHolder();
		// Camera opening and release are driven by the surface callbacks registered here; onResume
		// only calls super.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnClickListener(this);
	}

	private void init() {
		textviewTimeRecord = (TextView) findViewById(R.id.textviewTimeRecord);
		mProgressDialog = new ProgressDialog(this);
		mButtonVideo = (Button) findViewById(R.id.buttonVideo);
		mButtonVideo.setOnClickListener(this);
		isPublic = (Button) findViewById(R.id.private_public);
		isPublic.setOnClickListener(this);

		// Shows the current value of the static public flag, which FileUploadCall later sends as
		// isPublic.
		if (Epic411_Constant.IsPublicStatus) {
			isPublic.setBackgroundResource(R.drawable.public_btn);
		} else {
			isPublic.setBackgroundResource(R.drawable.private_btn);
		}
		cameraStatus = (Button) findViewById(R.id.cameraStatus);
		cameraStatus.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
		// Only an active recording needs cleanup; stop and release sit in separate try blocks so
		// that a failing stop still lets release run.
		if (!isStart) {
			isStart = true;
			stopcounter.cancel();
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				recorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Countdown that shows the remaining time each second and, on finish, ends the recording the
	 * same way a manual stop does.
	 */
	public class MyCountStop extends CountDownTimer {
		public MyCountStop(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			stopcounter.cancel();
			mButtonVideo.setBackgroundResource(R.drawable.start_video);
			textviewTimeRecord.setVisibility(View.GONE);
			// Stop, reset, release: stopping finalizes the output file before its path is returned
			// to the caller.
			recorder.stop();
			recorder.reset();
			recorder.release();
			Intent mIntent;
			if (Epic411_SendNotifications.NotificationCheck.trim().compareTo(
					"1") == 0) {
				mIntent = new Intent(CameraActScreen.this,
						Epic411_SendNotifications.class);
			} else {
				mIntent = new Intent(CameraActScreen.this,
						Epic411_SendNotifications.class);
			}
			mIntent.putExtra("Name", fiePath);
			setResult(2, mIntent);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining milliseconds into minutes and seconds; for 75000 ms, s = 75 %
			// 60 = 15 and m = 1, shown as "Time Left = 01:15".
			long s = (millisUntilFinished / 1000) % 60;
			long m = ((millisUntilFinished) / (1000 * 60)) % 60;
			long l = (millisUntilFinished / (1000 * 60 * 60)) % 24;
			String str_format = String.format("%02d:%02d", m, s);
			textviewTimeRecord.setText("Time Left = " + str_format);
		}
	}

	@Override
	public void onClick(View v) {
		// A press of the video button while recording always gets through, so a recording can be
		// stopped offline; every other click, including the first video press and taps on the
		// preview, needs an internet connection or only shows the toast.
		if ((v.getId() == R.id.buttonVideo && !isStart)
				|| Epic411_Constant.checkInternetConnection(getApplicationContext())) {
			switch (v.getId()) {
			// start and stop video recording
			case R.id.buttonVideo:
				if (isStart) {
					// State and timer are set before startRecording so the catch below can roll
					// both back if it throws.
					isStart = false;
					stopcounter = new MyCountStop(timelimit, 1000);
					stopcounter.start();
					textviewTimeRecord.setVisibility(View.VISIBLE);
					isRecordingStart = true;
					try {
						startRecording();
						mButtonVideo.setBackgroundResource(R.drawable.stop_video);
					} catch (Exception e) {
						e.printStackTrace();
						mrec.release();
						recorder.reset();
						recorder.release();
						// Re-locks the camera that startRecording unlocked for MediaRecorder, so
						// this activity regains use of it.
						if (camera != null) {
							camera.lock();
						}
						textviewTimeRecord.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								"Unable to start video recording",
								Toast.LENGTH_LONG).show();
						mButtonVideo.setBackgroundResource(R.drawable.start_video);
						isStart = true;
						stopcounter.cancel();
					}
				} else {
					// A manual stop mirrors MyCountStop.onFinish: the timer is cancelled, the
					// recorder is stopped and freed, the path is returned and the activity
					// finishes.
					isStart = true;
					stopcounter.cancel();
					mButtonVideo.setBackgroundResource(R.drawable.start_video);
					textviewTimeRecord.setVisibility(View.GONE);
					recorder.stop();
					recorder.reset();
					recorder.release();
					Intent mIntent;
					if (Epic411_SendNotifications.NotificationCheck.trim()
							.compareTo("1") == 0) {
						mIntent = new Intent(this,
								Epic411_SendNotifications.class);
					} else {
						mIntent = new Intent(this,
								Epic411_SendNotifications.class);
					}
					mIntent.putExtra("Name", fiePath);
					setResult(2, mIntent);
					finish();
				}
				break;

			case R.id.private_public:
				if (Epic411_Constant.IsPublicStatus) {
					isPublic.setBackgroundResource(R.drawable.private_btn);
					// The flag is static, so the choice carries over to the next instance of this
					// screen (init reads it) and reaches FileUploadCall.
					Epic411_Constant.IsPublicStatus = false;
				} else {
					isPublic.setBackgroundResource(R.drawable.public_btn);
					Epic411_Constant.IsPublicStatus = true;
				}
				break;

			case R.id.cameraStatus:
				// Switching cameras is refused during a recording because the recorder is using
				// the current camera.
				if (!isStart) {
					break;
				}
				if (isFrontCamera == true) {
					isFrontCamera = false;
					cameraStatus.setBackgroundResource(R.drawable.back_camera);
					// The old camera is released before openCamera opens a fresh Camera for the
					// new facing.
					stopCamera();
					openCamera();
				} else {
					isFrontCamera = true;
					cameraStatus.setBackgroundResource(R.drawable.front_camera);
					stopCamera();
					openCamera();
				}
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check your Internet connection to upload video",
					Toast.LENGTH_LONG).show();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// The preview must be stopped before parameters change; the flag avoids stopping a
			// preview that was never started.
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			try {
				if (camera != null) {
					try {
						// Parameter and preview steps have separate try blocks, so a rejected
						// 640x480 size still lets the preview start with the previous size.
						Camera.Parameters parameters = camera.getParameters();
						parameters.setPreviewSize(640, 480);
						camera.setParameters(parameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						camera.setPreviewDisplay(surfaceHolder);
						camera.startPreview();
						previewing = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Camera lifetime follows the preview surface: opened here and released in surfaceDestroyed.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}

	public void onPictureTaken(byte[] data, Camera camera) {

	}

	/**
	 * The autofocus result is ignored; openCamera only triggers a single focus pass.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean autoFocusSuccess, Camera cam) {
		}
	};

	public MediaRecorder mrec = new MediaRecorder();
	boolean isRecordingStart = false;
	/**
	 * Recorder for the current recording, created fresh by startRecording and released on each
	 * stop path.
	 */
	MediaRecorder recorder;

	@SuppressLint("InlinedApi")
	protected void startRecording() throws IOException {

		File f = new File(ROOT_DIR);
		if (!f.exists())
			f.mkdirs();
		// Each start gets a new name from the current time in milliseconds, in the form ROOT_DIR +
		// "FS_<millis>.mp4".
		fiePath = ROOT_DIR + "FS_" + System.currentTimeMillis() + ".mp4";
		File file = new File(fiePath);
		// Opens a camera here if the surface callbacks have not provided one.
		if (camera == null) {
			camera = openFrontFacingCameraGingerbread();
		}
		recorder = new MediaRecorder();
		// Unlocking hands the camera over to MediaRecorder; the failure path in onClick locks it
		// again.
		camera.unlock();
		recorder.setCamera(camera);
		recorder.setCamera(camera);
		// Step 2: Set sources
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// Step 3: Set output format and encoding
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// Encoders, size and frame rate are set after setOutputFormat, which MediaRecorder
		// requires to come after the sources.
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setVideoSize(640, 480);
		recorder.setVideoFrameRate(15);
		// Step 4: Set output file
		recorder.setOutputFile(fiePath);
		// Step 5: Set the preview output
		recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		try {
			// Any failure in prepare or start frees the recorder and rethrows, so onClick resets
			// the button, the timer and isStart.
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			throw e;
		} catch (IOException e) {
			releaseMediaRecorder();
			throw e;
		}
	}

	/**
	 * Best-effort cleanup that swallows errors, because stop can throw when the recording never
	 * started.
	 */
	private void releaseMediaRecorder() {
		try {
			recorder.stop(); // stop the recording
			recorder.release();
			recorder.reset();
		} catch (Exception ex) {

		}
	}

	/**
	 * Opens the first camera whose facing matches isFrontCamera. A camera that fails to open is
	 * logged and the search moves on; null comes back if none opened.
	 */
	private Camera openFrontFacingCameraGingerbread() {

		int cameraCount = 0;
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		// The cam == null test ends the loop as soon as one camera opens.
		for (int camIdx = 0; camIdx < cameraCount && cam == null; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& isFrontCamera == true) {
				try {
					cam = Camera.open(camIdx);
				} catch (RuntimeException e) {
					Log.e("",
							"Camera failed to open: " + e.getLocalizedMessage());
				}
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
					&& isFrontCamera == false) {
				try {
					cam = Camera.open(camIdx);
				} catch (RuntimeException e) {
					Log.e("",
							"Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		return cam;
	}

	/**
	 * Index of the first front-facing camera, or -1 when the device has none.
	 */
	private int getFrontCameraId() {
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return -1; // No front-facing camera found
	}

	/**
	 * Opens the camera for the current facing, starts its preview and queues one autofocus. If no
	 * camera opened, the null camera throws and the outer catch only logs it.
	 */
	private void openCamera() {
		try {
			camera = openFrontFacingCameraGingerbread();
			// Rotates the preview 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(640, 480);

				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
				Runnable r = new Runnable() {
					public void run() {
						camera.autoFocus(autoFocusCallback);
					}
				};
				// Autofocus runs 100 ms later through the handler, after the preview has started.
				handler.postDelayed(r, 100);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stops and frees the camera; previewing is cleared outside the try, so it resets even if
	 * camera was already null.
	 */
	private void stopCamera() {
		try {
			camera.stopPreview();
			camera.release();
			camera = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		previewing = false;
	}
}
