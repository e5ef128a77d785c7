/*
 * Runs the video side of a call: the camera preview callback copies each frame into a pooled
 * buffer and passes it through a Handler to a background thread, which writes it with a small
 * header over TCP to port 5676 on the loopback address. The pool is a two-slot ArrayBlockingQueue
 * seeded with one AsyncImageObject, so at most one frame is queued or being sent, and frames that
 * arrive while it is out go straight back to the camera. The poster thread publishes
 * imagePosterHandler once its Looper is ready; until then, and after teardown sets it back to
 * null, frames are not sent. onPause and the back button share one teardown order: stop flag and
 * quit message, camera release, a join of up to one second, socket close, then restoring the pool.
 * Buttons and the options menu switch cameras, toggle speaker, mute and a privacy mode, and change
 * and persist the screen orientation and the rotations kept by VideoOrientationCompatibility.
 */
package com.beldanix.vbyantisip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.amsip.VideoOrientationCompatibility;
import com.beldanix.amsip.video.VideoCameraPreview;
import com.ralrinia.epic411.R;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class InVideoCallActivity extends Activity implements IAmsipServiceListener {

	private static final String mTag = "InVideoCallActivity";
	private VideoCameraPreview mPreview;
	/**
	 * onResume overwrites this with the thread's current priority before lowering it, and onPause
	 * and the back button restore it.
	 */
	private int oldpriority = -4;
	/**
	 * Dialog id from the launching intent's "did" extra, or -1 when there are no extras; it
	 * selects the call whose status ends this screen and the dialog the restart-video menu entry
	 * acts on, and speaker mode is forced on in onCreate only when it is positive.
	 */
	private int did = -1;
	/**
	 * Read by the poster thread for each frame; while true it sends the static image instead of
	 * camera data.
	 */
	boolean mPrivacy = false;
	private Button toggalCamera;
	private Button orintation; 
	/**
	 * Decides which camera FindFrontFacingCamera opens; flipped by switchCamera and by the
	 * switch-camera menu item.
	 */
	boolean useFrontFacingCamera = true;
	Camera mCamera;
	/**
	 * Geometry of the current preview frames, cached on the first frame after each
	 * resetCameraFormat; a width of 0 means not yet known, and mCurrentLength is the number of
	 * bytes copied per frame.
	 */
	int mCurrentFormat;
	int mCurrentWidth;
	int mCurrentHeight;
	int mCurrentLength;
	/**
	 * Buffers handed between the preview callback (poll) and the poster thread (offer); recreated
	 * with capacity 2 and one entry whenever a new poster thread is started.
	 */
	BlockingQueue<AsyncImageObject> available_object;
	AsyncImagePoster imagePoster;
	/**
	 * Counts frames that passed the early checks and is logged every 100th; reset in onCreate and
	 * onResume.
	 */
	private int mStat_nb_outgoing_image = 0;
	int numberOfCameras;
	/**
	 * Camera id whose facing is front on API 9+, or -1 when none was found; also compared against
	 * ids to choose the display rotation.
	 */
	int frontFacingCameraId;
	/**
	 * Frame counter used only on API 4 and below, where one frame in 15 is processed.
	 */
	int drop = 0;
	VideoOrientationCompatibility videoOrientationCompatibility;
	/**
	 * Calls reported through the service listener callbacks; searched by the mute and speaker
	 * buttons and by getCurrentCall.
	 */
	private List<AmsipCall> mAmsipCalls = new ArrayList<AmsipCall>();
	
	/* image poster */
	public class AsyncImageObject {
		/**
		 * Number of valid bytes in data; whenever data is non-null it was allocated with exactly
		 * this length.
		 */
		int size;
		byte[] data;
		
		public AsyncImageObject() {
			size=0;
			data=null;
		}
		
		public AsyncImageObject(byte[] _data, int _size) {
			size = _size;
			data = new byte[size];
			System.arraycopy(_data,0,data,0,size);
		}
		
		/**
		 * The array is reused while the length is unchanged, so a steady stream of same-size
		 * frames allocates only once. Copies the first _size bytes of _data, so a _data shorter
		 * than _size throws from arraycopy; the preview callback catches that and returns the
		 * object to the pool.
		 */
		public void update_image(byte[] _data, int _size) {
			if(size!=_size || data==null) {
				data = new byte[_size];
			}

			size = _size;
			System.arraycopy(_data,0,data,0,size);
		}
	}
	
	/**
	 * Empty subclass; the poster thread creates an anonymous one whose handleMessage does the
	 * sending, and it binds to that thread's Looper because it is constructed after
	 * Looper.prepare.
	 */
	static class ImageHandler extends Handler {
	};
	
	/**
	 * Background thread that owns the socket and writes the frames handed to it by the preview
	 * callback. It reaches the activity only through a weak reference, which releaseressource
	 * clears.
	 */
	static class AsyncImagePoster extends Thread {		
	    OutputStream mRemoteVideoSenderStream = null;
	    Socket mRemoteVideoSender = null;
		
		int countImagePosted = 0;	
		/**
		 * Cleared by stopthread on the UI thread; once false, the handler quits the Looper on the
		 * next message instead of sending.
		 */
		boolean imagePosterRunning = false;
		/**
		 * Scratch buffer reused for every header field; each write uses only its first 4 or 2
		 * bytes.
		 */
		byte[] bSize = new byte[4];
		/**
		 * Frame sent while privacy mode is on, filled once when the thread first runs.
		 */
		byte[] bytesStaticImage = null;
	    final WeakReference<InVideoCallActivity> myWeakRef;
	    
		public AsyncImagePoster(InVideoCallActivity activity) {
			myWeakRef = new WeakReference<InVideoCallActivity>(activity);
		}
		
		/**
		 * Only flips the flag; a -1 message must also be posted so the idle Looper wakes and
		 * quits, as onPause and the back button do.
		 */
		public void stopthread() {
			imagePosterRunning = false;
		}
		
		/**
		 * Called by the UI thread after join; afterwards the handler can no longer reach the
		 * activity and bSize is null, so no further frames may be delivered to this instance.
		 */
		public void releaseressource() {
			if(mRemoteVideoSender != null) {
				try {
					mRemoteVideoSender.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mRemoteVideoSender = null;
			}

			myWeakRef.clear();
			bytesStaticImage = null;
			bSize = null;
		}
		
		/**
		 * Opens a TCP connection to port 5676 on the loopback address if none is open, then takes
		 * its output stream. After an IOException the stream is null, which the handler treats as
		 * not connected and retries on the next frame.
		 */
		final void connect() {
			if(mRemoteVideoSender==null) {
				try {
					mRemoteVideoSender=new Socket(InetAddress.getByName("127.0.0.1"), 5676);
				} catch (IOException e) {
					// failed to connect filter
					e.printStackTrace();
					mRemoteVideoSender=null;
				}
			}
			
			if((mRemoteVideoSender != null) && (mRemoteVideoSender != null))
			{
				try {
					mRemoteVideoSenderStream = mRemoteVideoSender.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
					mRemoteVideoSenderStream = null;
					try {
						mRemoteVideoSender.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					mRemoteVideoSender = null;
				}
			}
		}
		
		@Override
		public void run() {
			// 352 x 288 x 3 = 304128 bytes, the exact length the privacy branch sends.
			int size=304128;
			if(bytesStaticImage == null) {
				bytesStaticImage = new byte[size];
				// Indices divisible by 3 get 0 and the others 150, so bytes 0, 1, 2 hold 0, 150,
				// 150 and the pattern repeats.
				for(int i=0;i<size;i++) {
					if((i%3)==0) {
						bytesStaticImage[i]=0;
					} else {
						bytesStaticImage[i]=(byte) 150;
					}
				}
			}
						
			// Looper must be prepared before the handler is created so the handler runs on this
			// thread; Looper.loop below blocks until a -1 message or a stop quits it.
			Looper.prepare();
			InVideoCallActivity activity = myWeakRef.get(); 
			// Publishing the handler is what the preview callback waits for; until this assignment
			// it returns every frame to the camera unsent.
			activity.imagePosterHandler = new ImageHandler() {
				public void handleMessage(Message msg) {
					InVideoCallActivity activity = myWeakRef.get(); 
					AsyncImageObject lAsyncImageObject=null;

					// A -1 message carries no object; every other message owns one pool entry,
					// which each branch below must offer back or the pool empties and the callback
					// drops all further frames.
					if(msg.what!=-1) {
						lAsyncImageObject = (AsyncImageObject)msg.obj;
					}
					
					if(imagePosterRunning && msg.what!=-1) {
						// Both fields are nulled after a failed write, so the next frame makes a
						// fresh connection attempt.
						if(mRemoteVideoSenderStream == null) {
							connect();
						}
						
						// Still not connected: the frame is dropped and its buffer returned to the
						// pool.
						if(mRemoteVideoSenderStream == null) {
							if(lAsyncImageObject!=null && !activity.available_object.offer(lAsyncImageObject)) {
								Log.i(mTag, "available_object.offer // bug");
							}
						} else {
							countImagePosted++;
							if(lAsyncImageObject!=null) {
								
								// The callback packs width into arg1, height into arg2 and the
								// format code into what.
								int width = msg.arg1;
								int height = msg.arg2;
								int size = lAsyncImageObject.size; 
								int rotate_selfview_image = 0;
								
								boolean currentPrivacy = activity.mPrivacy;
								if(currentPrivacy) {
									// replace image by a static image
									width=352;
									height=288;
									size=width*height*3;
									msg.what=2; // reset format too since width might differ
								} else {
									// Looked up for every frame, so a rotation change from the
									// menu applies to the next frame; it depends on the requested
									// orientation and on whether the front camera is in use.
									rotate_selfview_image = activity.videoOrientationCompatibility.getImageRotation(activity.getRequestedOrientation(), activity.useFrontFacingCamera && (activity.frontFacingCameraId != -1));
								}
								
								try {
									// Header is little-endian: 4 bytes of payload length, 1 byte
									// format code, 1 byte rotation, 2 bytes width, 2 bytes height,
									// then the payload. A 640x480 frame of 460800 bytes sends 00
									// 08 07 00, then code and rotation, then 80 02 and E0 01.
									bSize[0] = (byte)(size);
									bSize[1] = (byte)(size>>>8);
									bSize[2] = (byte)(size>>>16);
									bSize[3] = (byte)(size>>>24);
									mRemoteVideoSenderStream.write(bSize,0,4); // write size
									bSize[0] = (byte)(msg.what);
									bSize[1] = (byte)(rotate_selfview_image);
									mRemoteVideoSenderStream.write(bSize,0,2); // write type format
				
									bSize[0] = (byte)(width);
									bSize[1] = (byte)(width>>>8);
									mRemoteVideoSenderStream.write(bSize,0,2); // write width
									bSize[0] = (byte)(height);
									bSize[1] = (byte)(height>>>8);
									mRemoteVideoSenderStream.write(bSize,0,2); // write height
				
									if(currentPrivacy) {
										mRemoteVideoSenderStream.write(bytesStaticImage,0,size); // write data
									} else {
										mRemoteVideoSenderStream.write(lAsyncImageObject.data,0,size); // write data
									}
								} catch (NullPointerException e) {
									Log.i(mTag, "Disconnected from filter");
									mRemoteVideoSenderStream = null;
									try {
										mRemoteVideoSender.close();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									mRemoteVideoSender=null;
								} catch (Exception e) {
									Log.i(mTag, "Disconnected from filter");
									mRemoteVideoSenderStream = null;
									try {
										mRemoteVideoSender.close();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									mRemoteVideoSender=null;
								}
								
								// The buffer is returned whether or not the write succeeded, so
								// the callback can fill it with the next frame.
								if(!activity.available_object.offer(lAsyncImageObject)) {
									Log.i(mTag, "available_object.offer // bug");
								}
							}
						}
					} else {
						// Reached for a -1 message or after stopthread; both calls resolve to this
						// thread's Looper, so Looper.loop ends, run returns and the UI thread's
						// join completes.
						if(Looper.myLooper() != null) Looper.myLooper().quit();
						if(getLooper() != null) getLooper().quit();
						if(lAsyncImageObject!=null && !activity.available_object.offer(lAsyncImageObject)) {
							Log.i(mTag, "available_object.offer // bug");
						}
					}
				}
			};
			// The running flag is set only after the handler exists, and connect is tried once up
			// front; frames arriving before it succeeds retry the connection themselves.
			countImagePosted=0;
			imagePosterRunning=true;
			connect();
			Looper.loop();
		}
	}
	/* image poster - end */
	
	private void resetCameraFormat()
	{
		// Marks the frame geometry unknown so the next preview frame re-reads it; called each time
		// a camera is released, since the next camera may use another preview size.
		mCurrentWidth = 0;
		mCurrentHeight = 0;
		mCurrentFormat = 0;
		mCurrentLength = 0;
	}
	
	/**
	 * Runs for each preview frame: it filters frames, learns the geometry once, starts the poster
	 * thread on first use, then copies the frame into a pooled buffer and posts it. On API 8+
	 * every path with non-null data hands the array back with addCallbackBuffer so the camera can
	 * refill it.
	 */
	private final PreviewCallback mPreviewCallback = new PreviewCallback() {		
		public void onPreviewFrame(byte[] data, Camera camera) {
			
			if(android.os.Build.VERSION.SDK_INT <= 4)
			{
			  // On API 4 and below only drop values 15, 30, 45 and so on continue; every other
			  // frame returns early.
			  drop++;
			  if(drop % 15 != 0)
			  {
			    if(android.os.Build.VERSION.SDK_INT >= 8)
			      camera.addCallbackBuffer(data);
			    return;
			  }
			}
			
			if(data == null) {
				Log.i(mTag, "Empty data provided");
				return;
			}
			
			mStat_nb_outgoing_image++;
			if((mStat_nb_outgoing_image%100)==0) {
				Log.i(mTag, "stat: nb_outgoing_image=" + mStat_nb_outgoing_image);
			}

			// Camera parameters are queried only on the first frame after a reset.
			if(mCurrentWidth == 0)
			{
				Parameters mParameters = camera.getParameters();
				Size mCurrentSize = mParameters.getPreviewSize();
				mCurrentWidth = mCurrentSize.width;
				mCurrentHeight = mCurrentSize.height;
				mCurrentFormat = mParameters.getPreviewFormat();
			
				if( mCurrentFormat == ImageFormat.NV21 ) {
					// compute the frame length
					if(android.os.Build.VERSION.SDK_INT <= 7)
					{
						// NV21 uses 12 bits per pixel, so a 352x288 frame is 352*288*12/8 = 152064
						// bytes.
						mCurrentLength = mCurrentWidth * mCurrentHeight * 12 / 8;
					}
					else
					{
						// On API 8+ the bits per pixel come from ImageFormat.getBitsPerPixel
						// through reflection; if that fails, mCurrentLength keeps the 0 set by
						// resetCameraFormat.
						try{
							Class<?> Class_ImageFormat = Class.forName("android.graphics.ImageFormat");
							Method ImageFormat_getBitsPerPixel = Class_ImageFormat.getMethod("getBitsPerPixel", new Class[]{int.class});
							if(ImageFormat_getBitsPerPixel != null) {
								mCurrentLength = mCurrentWidth*mCurrentHeight * ((Integer)ImageFormat_getBitsPerPixel.invoke(null, mCurrentFormat)).intValue() / 8;
							}
						} catch (ClassNotFoundException e) {
							Log.e(mTag, "ClassNotFoundException" + e.getLocalizedMessage());
						} catch (NoSuchMethodException e) {
							Log.e(mTag, "NoSuchMethodException" + e.getLocalizedMessage());
						} catch (IllegalAccessException e) {
							Log.e(mTag, "IllegalAccessException" + e.getLocalizedMessage());
						} catch (InvocationTargetException e) {
							Log.e(mTag, "InvocationTargetException" + e.getLocalizedMessage());
						} catch (SecurityException e) {
							Log.e(mTag, "SecurityException" + e.getLocalizedMessage());
						}
					}
					
				} else {
					// only NV21 is supported
					mCurrentWidth = 0;
					mCurrentHeight = 0;
					mCurrentFormat = 0;
					mCurrentLength = 0;
					// Width is left at 0, so each later frame re-reads the parameters and is
					// dropped the same way while the format stays non-NV21.
					if(android.os.Build.VERSION.SDK_INT >= 8)
						camera.addCallbackBuffer(data);
					return;
				}
			}
			
			// First frame with a known format starts the poster thread and a fresh pool of one
			// buffer; imagePoster then stays set until onPause or the back button clears it.
			if(imagePoster==null)
			{
				// init values
				available_object = new ArrayBlockingQueue<AsyncImageObject>(2);
				AsyncImageObject obj = new AsyncImageObject();
				boolean added = available_object.add(obj);
				if(!added) {
					Log.e(mTag, "available_object.add failure");
				}
				
				// create image poster thread
				imagePoster = new AsyncImagePoster(InVideoCallActivity.this);
				imagePoster.start();
			} 
			
			// The poster thread sets imagePosterHandler asynchronously; frames before that point
			// go back to the camera unsent.
			if (imagePosterHandler == null) {
				if(android.os.Build.VERSION.SDK_INT >= 8)
					camera.addCallbackBuffer(data);
			} else {
				// Non-blocking poll: while the single buffer is still with the poster thread, this
				// frame is dropped rather than stalling the camera callback.
				AsyncImageObject lAsyncImageObject = available_object.poll();
				if(lAsyncImageObject == null) {
					Log.e(mTag,"available_object is empty?");
					if(android.os.Build.VERSION.SDK_INT >= 8)
						camera.addCallbackBuffer(data);	
				} else {
					try {
						lAsyncImageObject.update_image(data, mCurrentLength);
					} catch (Exception e) {
						Log.e(mTag,"Failed to copy data into lAsyncImageObject -- Exception:"+e.getMessage());
						if(!available_object.offer(lAsyncImageObject)) {
							Log.i(mTag, "available_object.offer // bug");
						}	
						if(android.os.Build.VERSION.SDK_INT >= 8)
							camera.addCallbackBuffer(data);
						return;
					}
					
					Message m = Message.obtain();
					// Format code for the receiver: 8 on API 4 and below and for NV21, 9 for NV21
					// on one specific Build.MODEL value, 6 for YUY2.
					if( android.os.Build.VERSION.SDK_INT <= 4 ) {
						m.what = 8;					
					} else if( mCurrentFormat == ImageFormat.NV21 ) {
						if( android.os.Build.MODEL.equalsIgnoreCase("Titanium"))
							m.what = 9;
						else
							m.what = 8;
					} else if( mCurrentFormat == ImageFormat.YUY2 ) {
						m.what = 6;
					}
					
					m.arg1=mCurrentWidth;
					m.arg2=mCurrentHeight;
					m.obj = lAsyncImageObject;
					// send msg
					imagePosterHandler.sendMessage(m);

					// The frame has already been copied, so the camera array can go back at once.
					if(android.os.Build.VERSION.SDK_INT >= 8)
						camera.addCallbackBuffer(data);	
				}
			}	
		}
	};

	/**
	 * Initialization of the layout and camera settings
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the screen only when the activity already has the saved or default video
		// orientation; otherwise the layout stays empty and onResume requests that orientation.
		did = -1;

		Log.i(mTag, "lifecycle // onCreate");
		super.onCreate(savedInstanceState);

		mStat_nb_outgoing_image=0;
		
		SharedPreferences	mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int video_orientation = -1;
		// A saved orientation must be exactly landscape or portrait; anything else falls back to
		// landscape, or to portrait for devices whose Build.DEVICE starts with one of two listed
		// prefixes. onResume repeats the same choice.
		video_orientation = mConfiguration.getInt("key_video_orientation",-1);
		if((video_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && (video_orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))
			video_orientation = -1;
		
		if(video_orientation==-1) {
			video_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // default value
			if(android.os.Build.DEVICE.toUpperCase(Locale.US).startsWith("GT-I9000") ) {
				video_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // default value
			}
			if(android.os.Build.DEVICE.toUpperCase(Locale.US).startsWith("SHW-M110S") ) {
				video_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // default value
			}
		}
		
		if(getRequestedOrientation() == video_orientation) {

			videoOrientationCompatibility = new VideoOrientationCompatibility(mConfiguration);
			if (getIntent().getExtras() != null) {
				// did is read only here and stays -1 without extras.
				did = getIntent().getExtras().getInt("did");
			}
	
			requestWindowFeature(Window.FEATURE_PROGRESS);
			/* keep the light always on */
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// Keeps the screen on for the whole call.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)
				w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
			setContentView(R.layout.video_camera);
			mPreview = (VideoCameraPreview) findViewById(R.id.camera_preview2);
			
	        SurfaceView remoteView = (SurfaceView) findViewById(R.id.video_view2);
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remoteView.getLayoutParams();
	        // Landscape places the remote view left of the local preview under the header;
	        // portrait places it under the preview against the right edge.
	        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
	        	params.addRule(RelativeLayout.LEFT_OF,R.id.camera_preview2);
	        	params.addRule(RelativeLayout.BELOW,R.id.Voipheader);
	        } else {
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        	params.addRule(RelativeLayout.LEFT_OF,-1);
	        	params.addRule(RelativeLayout.BELOW,R.id.camera_preview2);
	        }
	        remoteView.setLayoutParams(params);
	        
			// The preview callback is registered before any camera is attached; frames flow only
			// once onResume hands a camera to mPreview.
			resetCameraFormat();		

			/* register image callback */
			mPreview.setPreviewCallback(mPreviewCallback);
			
			// Order matters: the front camera search loops over numberOfCameras, so the count must
			// be set first.
			numberOfCameras=GingerBread_getNumberOfCamerasMethod();
			frontFacingCameraId=GingerBread_getFrontFacingCameraId();

			IAmsipService _service = AmsipService.getService();

			// With a service and a positive dialog id the audio goes to the speaker; the restart
			// flags are set after every route change here and in the speaker and teardown
			// handlers.
			if (_service != null && did > 0) {
				_service.setSpeakerModeOn();
				InCallActivity.speaker_mode = true;

				AudioInput.restart = true;
				AudioOutput.restart = true;
			}

			// Below API 8 a toast warns that video is unavailable, but the screen is still built.
			if (android.os.Build.VERSION.SDK_INT <= 7) {
				Toast.makeText(getApplicationContext(), R.string.no_video,
						Toast.LENGTH_LONG).show();
			}

			orintation = (Button) findViewById(R.id.land);
			setOrintationIcon(video_orientation);
			orintation.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					chnageOrintation();
				}
			});
			
			final Button mute = (Button) findViewById(R.id.mute);
			mute.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {			
	
					// Mute toggles only for a current call with a positive cid and state 2; in any
					// other state the button does nothing.
					AmsipCall pCall=getCurrentCall();
					if(pCall!=null && pCall.cid>0 && pCall.mState==2) {
						if(pCall.isMuted()==true) {
							pCall.unmute();
							pCall.mMuted=false;
							mute.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.icon_off));
						} else {
							pCall.mute();
							pCall.mMuted=true;
							mute.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.icon_on));
						}
					}
				}
			});
	
			toggalCamera = (Button) findViewById(R.id.toggalCamera);
			toggalCamera.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					switchCamera();
				}
	
			});
	
			final Button Speaker = (Button) findViewById(R.id.speaker);
			IAmsipService _serv = AmsipService.getService();
			
			if(_serv!=null && InCallActivity.speaker_mode) {
				Speaker.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.icon_on));
			}
			Speaker.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
	
					// Toggles the shared speaker flag once, against the first listed call with a
					// positive cid and state at most 2; with no such call nothing changes.
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						for (AmsipCall _pCall : mAmsipCalls) {
							if (_pCall.cid > 0 && _pCall.mState <= 2) {
								if (InCallActivity.speaker_mode == true) {
									_service.setSpeakerModeOff();
									
									AudioInput.restart = true;
									AudioOutput.restart = true;
									
									Speaker.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											null,
											getResources().getDrawable(
													R.drawable.icon_off));
	
									InCallActivity.speaker_mode = false;
								} else {
	
									_service.setSpeakerModeOn();
	
									AudioInput.restart = true;
									AudioOutput.restart = true;
	
									InCallActivity.speaker_mode = true;
	
									Speaker.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											null,
											getResources().getDrawable(
													R.drawable.icon_on));
								}						
								break;
							}
						}
						
					}
				}
			});
			

	
			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
					
					// Same teardown as onPause followed by finish; the camera's preview callback
					// is cleared before release so no frame arrives mid-teardown.
					android.os.Process.setThreadPriority(oldpriority);			
					
					// The stop flag plus a -1 message make the poster thread's Looper quit even
					// while it is idle.
					if (imagePoster != null) {
						imagePoster.stopthread();
						if (imagePosterHandler != null)
							imagePosterHandler.sendEmptyMessage(-1);
					}
	
					if (mCamera != null) {
						mCamera.setPreviewCallback(null);
						mCamera.stopPreview();
						mPreview.setCamera(null);
	
						mCamera.release();
						mCamera = null;
						resetCameraFormat();
					}
					
					if (imagePoster != null) {
						try {
							// Waits up to one second for run to return before the socket is closed
							// and the weak reference cleared.
							imagePoster.join(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	
						imagePoster.releaseressource();
						imagePoster = null;
					}
						
					if (imagePosterHandler != null) {
						Log.e(mTag, "available_object checking for message in the queue");
							// Discards frames still queued to the handler; a buffer inside one of
							// them is never offered back, so an empty pool gets a new buffer.
							imagePosterHandler.removeCallbacksAndMessages(null);
							
							if(available_object!=null && available_object.peek()==null) {
								Log.e(mTag, "available_object.peek shows an empty BlockingQueue: Object was lost during stop");
			
								AsyncImageObject obj = new AsyncImageObject();
								boolean added = available_object.add(obj);
								if(!added) {
									Log.e(mTag, "available_object.add failure");
								}
							}
					}
					// With the handler null the callback returns frames to the camera until a new
					// poster thread publishes its own.
					imagePosterHandler = null;
					
					
	
					IAmsipService _service = AmsipService.getService();
					if (_service != null) {
						_service.setSpeakerModeOff();
						InCallActivity.speaker_mode = false;
	
						AudioInput.restart = true;
						AudioOutput.restart = true;
					}
	
					if (_service != null) {
						_service.removeListener(InVideoCallActivity.this);
					}
					
					finish();
				}
			});
		}
	}

	// onStart() is called when the activity is first created, and whenever it
	// comes back from being stopped
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(mTag, "lifecycle // onStart");
	}

	// onResume() is called whenever the activity begins interacting with
	// the user, such as when it is started, or when focus returns to the
	// activity from having another activity come overtop
	@Override
	protected void onResume() {
		// Saves the thread priority and lowers it to 19; then either requests the video
		// orientation or, when already in it, opens the camera and registers for call events.
		super.onResume();
		Log.i(mTag, "lifecycle // onResume");
		
		mStat_nb_outgoing_image=0;

		oldpriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
		android.os.Process.setThreadPriority(19);
		
		SharedPreferences	mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int video_orientation = -1;
		video_orientation = mConfiguration.getInt("key_video_orientation",-1);
		if((video_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) && (video_orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))
			video_orientation = -1;
		
		if(video_orientation==-1) {
			video_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // default value
			if(android.os.Build.DEVICE.toUpperCase(Locale.US).startsWith("GT-I9000") ) {
				video_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // default value
			}
			if(android.os.Build.DEVICE.toUpperCase(Locale.US).startsWith("SHW-M110S") ) {
				video_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // default value
			}
		}
		
		// When the orientation has to change, the camera stays closed on this pass.
		if(getRequestedOrientation() != video_orientation) {
			setRequestedOrientation(video_orientation);
		} else if (mPreview != null) {
			// With key_video_disablecamera set, capture is skipped but call events are still
			// received.
			boolean disablecamera = mConfiguration.getBoolean("key_video_disablecamera", false);
			
			if (disablecamera == false) {
				/* capture */
				mCamera=FindFrontFacingCamera();
				if(mCamera !=null) {
					mPreview.setCamera(mCamera);
				}
			}
	
			IAmsipService _service = AmsipService.getService();
			if (_service != null) {
				_service.addListener(this);
			}
			// The icon follows the shared speaker flag, which other screens can change.
			Button speaker = (Button) findViewById(R.id.speaker);
			speaker.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(InCallActivity.speaker_mode ? R.drawable.icon_on : R.drawable.icon_off));
		}
	}

	// onPause() is called whenever the current activity is being removed
	// (and again replaced by a new activity)
	@Override
	protected void onPause() {
		// Same steps as the back button without finish; each is guarded so it also runs cleanly
		// when no camera or poster thread was started.
		Log.i(mTag, "lifecycle // onPause");
		android.os.Process.setThreadPriority(oldpriority);
		super.onPause();

		if (imagePoster != null) {
			imagePoster.stopthread();
			if (imagePosterHandler != null)
				imagePosterHandler.sendEmptyMessage(-1);
		}

		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mPreview.setCamera(null);

			mCamera.release();
			mCamera = null;
			resetCameraFormat();
		}

		if (imagePoster != null) {
			try {
				imagePoster.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			imagePoster.releaseressource();
			imagePoster = null;
		}
			
		if (imagePosterHandler != null) {
			Log.e(mTag, "available_object checking for message in the queue");
				imagePosterHandler.removeCallbacksAndMessages(null);
				
				if(available_object!=null && available_object.peek()==null) {
					Log.e(mTag, "available_object.peek shows an empty BlockingQueue: Object was lost during stop");

					AsyncImageObject obj = new AsyncImageObject();
					boolean added = available_object.add(obj);
					if(!added) {
						Log.e(mTag, "available_object.add failure");
					}
				}
		}
		imagePosterHandler = null;
		
		IAmsipService _service = AmsipService.getService();
		if (_service != null) {
			_service.setSpeakerModeOff();
			InCallActivity.speaker_mode = false;

			AudioInput.restart = true;
			AudioOutput.restart = true;
		}

		if (_service != null) {
			_service.removeListener(InVideoCallActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(mTag, "lifecycle // onDestroy");
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_video, menu);
		return true;
	}

	/**
	 * Returns true for handled items; restart-video returns false when no service or task is
	 * available.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_exit:
			finish();
			return true;
		case R.id.menu_restartvideo: {
			IAmsipService _service = AmsipService.getService();
			if (_service != null) {
				AmsipTask _amsipTask = _service.getAmsipTask();
				if (_amsipTask != null) {
					// Adds video to this screen's dialog; did is -1 if the intent had no extras.
					_amsipTask.amsessionaddvideo(did);
					return true;
				}
			}
			return false;
		}
		case R.id.menu_toggleorientation: {
			chnageOrintation();
			return true;
		}
		case R.id.menu_switchcamera: {
			// Below API 9 the camera count is 1 whenever a camera feature exists, so the
			// single-camera dialog is shown only on API 9+ and older devices still try a switch
			// through FindFrontFacingCamera.
			if(numberOfCameras<=0) {
				try {
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
					alt_bld.setMessage("You don't have any camera")					
					.setNeutralButton("Close", null);
					AlertDialog alert = alt_bld.create();
					alert.show();
				} catch (Exception e) {
					Log.e(mTag,"Exception raised", e);
				}
				return true;
			}
			
			if(numberOfCameras<=1 &&
			  (android.os.Build.VERSION.SDK_INT >= 9))
			{
				try {
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
					alt_bld.setMessage("Only ONE camera")					
					.setNeutralButton("Close", null);
					AlertDialog alert = alt_bld.create();
					alert.show();
				} catch (Exception e) {
					Log.e(mTag,"Exception raised", e);
				}
				return true;
			}

			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mPreview.setCamera(null);

				mCamera.release();
				mCamera = null;
				resetCameraFormat();
			}

			if(useFrontFacingCamera) { 
				useFrontFacingCamera=false; 
				toggalCamera.setBackgroundResource(R.drawable.back_camera);
			} else {
				useFrontFacingCamera=true; 
				toggalCamera.setBackgroundResource(R.drawable.front_camera);
			}

			mCamera=FindFrontFacingCamera();
			// If no camera opens, the preview is left without one.
			if(mCamera!=null) {
				mPreview.switchCamera(mCamera);
				try {
					mCamera.startPreview();
				} catch (Exception ex) {
					Log.e(mTag, "Exception caused by startPreview()", ex);
				}
			}
			return true;
		}
		case R.id.menu_toggleprivacy:
			// Takes effect on the next frame the poster thread sends.
			if(mPrivacy==false) {
				mPrivacy=true;
			} else {
				mPrivacy=false;
			}
			return true;
		case R.id.menu_togglerotateselfviewdisplay:
		case R.id.menu_togglerotateselfviewimage:
			Integer rotation = 0;
			if(item.getItemId()==R.id.menu_togglerotateselfviewdisplay) {
				try {
					rotation = videoOrientationCompatibility.getDisplayRotation(getRequestedOrientation(), useFrontFacingCamera && (frontFacingCameraId != -1));
				} catch (Exception e) {
					Log.e(mTag,"Exception raised", e);
					return true;
				}
				// Display rotation cycles 0, 90, 180, 270 and back to 0; an unexpected stored
				// value is treated as 0 and so becomes 90.
				if(rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
					rotation = 0;
				}
				if(rotation==0) rotation=90;
				else if(rotation==90) rotation=180;
				else if(rotation==180) rotation=270;
				else if(rotation==270) rotation=0;
				videoOrientationCompatibility.setDisplayRotation(getRequestedOrientation(), useFrontFacingCamera && (frontFacingCameraId != -1), rotation);
				
				// restart camera
				if (mCamera != null) {
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mPreview.setCamera(null);
		
					mCamera.release();
					mCamera = null;
					resetCameraFormat();
				}
					
				mCamera=FindFrontFacingCamera();
				if(mCamera!=null) {
					mPreview.switchCamera(mCamera);
					try {
						mCamera.startPreview();
					} catch (Exception ex) {
						Log.e(mTag, "Exception caused by startPreview()", ex);
					}
				}
			} else {
				try {
					rotation = videoOrientationCompatibility.getImageRotation(getRequestedOrientation(), useFrontFacingCamera && (frontFacingCameraId != -1));
				} catch (Exception e) {
					Log.e(mTag,"Exception raised", e);
					return true;
				}
				// Image rotation codes cycle 0 to 3: 3 + 1 = 4 wraps to 0, and an unexpected value
				// becomes 0 and then 1. The poster thread reads it per frame, so no restart is
				// needed.
				if(rotation != 0 && rotation != 1 && rotation != 2 && rotation != 3) {
					rotation = 0;
				}
				rotation = rotation + 1;
				if(rotation>3) rotation=0;
				videoOrientationCompatibility.setImageRotation(getRequestedOrientation(), useFrontFacingCamera && (frontFacingCameraId != -1), rotation);
			}
			return true;
		default:
			return false;
		}
	}

	/*
	 * ===========================================================================
	 * ====== helpers
	 * ===========================================================================
	 */

	private int GingerBread_getNumberOfCamerasMethod() {
		// Returns 0 without a camera feature, 1 below API 9 or when reflection fails, otherwise
		// the count from Camera.getNumberOfCameras called through reflection.
		PackageManager pm = getPackageManager();
		boolean hasFrontCamera = pm
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		if (hasFrontCamera) {
			int mNumberOfCameras=1;
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{
	
				try {
					Class<?> Class_Camera = Class.forName("android.hardware.Camera");
					Method Camera_getNumberOfCameras = Class_Camera.getMethod("getNumberOfCameras");
					if(Camera_getNumberOfCameras != null) {
						mNumberOfCameras = (Integer) Camera_getNumberOfCameras.invoke( null, (Object[]) null );
					}
				} catch (ClassNotFoundException e) {
					Log.e(mTag, "ClassNotFoundException" + e.getLocalizedMessage());
				} catch (NoSuchMethodException e) {
					Log.e(mTag, "NoSuchMethodException" + e.getLocalizedMessage());
				} catch (IllegalAccessException e) {
					Log.e(mTag, "IllegalAccessException" + e.getLocalizedMessage());
				} catch (InvocationTargetException e) {
					Log.e(mTag, "InvocationTargetException" + e.getLocalizedMessage());
				} catch (SecurityException e) {
					Log.e(mTag, "SecurityException" + e.getLocalizedMessage());
				}
			}
			return mNumberOfCameras;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the first id whose CameraInfo facing is 1, or id 0 when there is exactly one camera,
	 * provided Camera.open(int) exists; -1 below API 9, without a camera feature, or when nothing
	 * matches. One CameraInfo instance is refilled for each id.
	 */
	private int GingerBread_getFrontFacingCameraId()
	{
		PackageManager pm = getPackageManager();
		boolean hasFrontCamera = 
				pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

		if (hasFrontCamera) {
			
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{				
				try {
					Class<?> Class_Camera = Class.forName("android.hardware.Camera");
					Class<?> Class_CameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
					Object CameraInfo_instance = null;
					Field CameraInfo_instance_facing = null;
					if(Class_CameraInfo != null) {
						CameraInfo_instance = Class_CameraInfo.newInstance();
					}
					if(CameraInfo_instance != null) {
						CameraInfo_instance_facing = CameraInfo_instance.getClass().getField("facing");
					}

					Method Camera_getCameraInfo = Class_Camera.getMethod("getCameraInfo", new Class[]{int.class, Class_CameraInfo});

					if( (Camera_getCameraInfo == null) ||
						(Class_CameraInfo == null) ||
						(CameraInfo_instance_facing == null))
						return -1;
										
				    // With a count of 0 the loop does not run and -1 is returned.
				    for (int i = 0; i < numberOfCameras; i++) {       
						Camera_getCameraInfo.invoke(null, new Object[]{i,CameraInfo_instance});

					    int facing = CameraInfo_instance_facing.getInt(CameraInfo_instance);
					    if ((facing == 1) || (numberOfCameras == 1)) {
					    	/* check that Camera.open(int) is available */
							try {
								Method Camera_open = Class_Camera.getMethod("open", new Class[]{int.class});
								if( Camera_open != null ) {
									return i;
								}
							} catch (RuntimeException e) {
								Log.e(mTag, "Camera failed to open: " + e.getLocalizedMessage());
							}
					    }
					}

				} catch (ClassNotFoundException e) {
					Log.e(mTag, "ClassNotFoundException" + e.getLocalizedMessage());
				} catch (NoSuchMethodException e) {
					Log.e(mTag, "NoSuchMethodException" + e.getLocalizedMessage());
				} catch (NoSuchFieldException e) {
					Log.e(mTag, "NoSuchFieldException" + e.getLocalizedMessage());
				} catch (IllegalAccessException e) {
					Log.e(mTag, "IllegalAccessException" + e.getLocalizedMessage());
				} catch (InvocationTargetException e) {
					Log.e(mTag, "InvocationTargetException" + e.getLocalizedMessage());
				} catch (InstantiationException e) {
					Log.e(mTag, "InstantiationException" + e.getLocalizedMessage());
				} catch (SecurityException e) {
					Log.e(mTag, "SecurityException" + e.getLocalizedMessage());
				}
			}
		} 
		
		return -1;
	}
	
	/**
	 * Opens the id with Camera.open(int) through reflection and applies the stored display
	 * rotation for the current orientation, using the front-camera setting when the id equals
	 * frontFacingCameraId. Returns null without a camera feature, below API 9, or on any caught
	 * failure.
	 */
	private Camera GingerBread_openCamera(int cameraId)
	{
		Camera mCamera = null;
		PackageManager pm = getPackageManager();
		boolean hasFrontCamera = 
				pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

		if (hasFrontCamera) {
			
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{								
				try {
					Class<?> Class_Camera = Class.forName("android.hardware.Camera");

					try {
						Method Camera_open = Class_Camera.getMethod("open", new Class[]{int.class});
						if( Camera_open != null ) {
							mCamera = (Camera) Camera_open.invoke(null, new Object[]{cameraId});
						}
						
						if(mCamera != null) {
							Method Camera_setDisplayOrientation = Class_Camera.getMethod("setDisplayOrientation", new Class[]{int.class});
							if( Camera_setDisplayOrientation != null ) {
								Camera_setDisplayOrientation.invoke(mCamera, new Object[]{videoOrientationCompatibility.getDisplayRotation(getRequestedOrientation(), frontFacingCameraId == cameraId)});
							}
						}
					} catch (RuntimeException e) {
						Log.e(mTag, "Camera failed to open: " + e.getLocalizedMessage());
					}
				} catch (ClassNotFoundException e) {
					Log.e(mTag, "ClassNotFoundException" + e.getLocalizedMessage());
				} catch (NoSuchMethodException e) {
					Log.e(mTag, "NoSuchMethodException" + e.getLocalizedMessage());
				} catch (IllegalAccessException e) {
					Log.e(mTag, "IllegalAccessException" + e.getLocalizedMessage());
				} catch (InvocationTargetException e) {
					Log.e(mTag, "InvocationTargetException" + e.getLocalizedMessage());
				} catch (SecurityException e) {
					Log.e(mTag, "SecurityException" + e.getLocalizedMessage());
				}
			}
		}
		
		return mCamera;
	}
	
	/**
	 * On API 9+ opens the front id, or for the other camera the next id modulo the count, e.g.
	 * front 1 of 2 gives id 0. Below API 9 it tries vendor-specific front-camera classes, then the
	 * default camera, switched to the front sensor by a DualCameraSwitch method or a camera-id
	 * parameter on devices with certain name prefixes.
	 */
	private Camera FindFrontFacingCamera() {
		Camera mCamera = null;
		PackageManager pm = getPackageManager();
		boolean hasFrontCamera = (android.os.Build.VERSION.SDK_INT >= 9)
				? (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
				: pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		// A count below 1 means no camera feature was found, so nothing is opened.
		if(numberOfCameras<1) {
			return null;
		}
		
		if (hasFrontCamera) {
			
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{
				if (useFrontFacingCamera) {
					return GingerBread_openCamera(frontFacingCameraId);
				}
				
				return GingerBread_openCamera((frontFacingCameraId+1)%numberOfCameras);
			}

		    // Each vendor class is tried in turn, and any failure moves on to the next.
		    try {
				if (useFrontFacingCamera) {
					/* try vendor specific front facing camera classes */
						try {
							Class<?> testCamera = Class.forName("android.hardware.HtcFrontFacingCamera");
							Method method = testCamera.getDeclaredMethod(
									"getCamera", new Class[] {});
							mCamera = (Camera) method.invoke(testCamera,
									new Object[] {});
							Log.i(mTag,"camera selected: android.hardware.HtcFrontFacingCamera");
						} catch (Exception e) {
							mCamera = null;
						}

						if (mCamera == null) {
							try {
								Class<?> testCamera = Class.forName("com.sprint.hardware.twinCamDevice.FrontFacingCamera");
								Method method = testCamera.getDeclaredMethod(
										"getFrontFacingCamera",
										new Class[] {});
								mCamera = (Camera) method.invoke(testCamera,
										new Object[] {});
								Log.i(mTag,"camera selected: com.sprint.hardware.twinCamDevice.FrontFacingCamera");
							} catch (Exception e) {
								mCamera = null;
							}
						}

						if (mCamera == null) {
							try {
								Class<?> testCamera = Class.forName("android.hardware.CameraSlave");
								Method method = testCamera.getDeclaredMethod("open", new Class[] {});
								mCamera = (Camera) method.invoke(testCamera, new Object[] {});
								Log.i(mTag,"camera selected: android.hardware.CameraSlave");
							} catch (Exception e) {
								mCamera = null;
							}
						}
				}

				if (mCamera == null) {
					// Default camera; for the front camera it is then switched rather than
					// reopened.
					mCamera = Camera.open();
					
					if( useFrontFacingCamera ) {
						Method lDualCameraSwitchMethod = null;
						try {
							Class<?> Class_Camera = Class.forName("android.hardware.Camera");
							lDualCameraSwitchMethod = Class_Camera.getMethod("DualCameraSwitch", new Class[]{int.class});
						} catch (Exception e) {}
						if( lDualCameraSwitchMethod != null ) {
							lDualCameraSwitchMethod.invoke(mCamera, new Object[]{1});
							Log.i(mTag,"camera selected: android.hardware.Camera");
						} else {
							if( android.os.Build.DEVICE.toUpperCase(Locale.US).startsWith("GT-") || android.os.Build.DEVICE.toUpperCase(Locale.US).startsWith("SHW-")) {
								Camera.Parameters mCameraParameters = mCamera.getParameters();
								mCameraParameters.set("camera-id", 2);
								mCamera.setParameters(mCameraParameters);
								Log.i(mTag,"camera selected: camera-id 2 as parameter");
							}
						}
					}
				}
		    } catch (Exception e) {
		    	// Any failure after opening releases the camera so it is not left held, and null
		    	// is returned.
		    	e.printStackTrace();
				if(mCamera != null)
					mCamera.release();
		    	mCamera = null;
		    }
		}
		
		return mCamera;
	}

	// //////////////////////////////////////////////////////////
	// IAmsipServiceListener

	public void onNewAmsipCallEvent(AmsipCall call) {
		// Ignores null and calls already listed, so repeated events add no duplicates.
		if (call != null && !mAmsipCalls.contains(call))
			mAmsipCalls.add(call);
	}

	public void onRemoveAmsipCallEvent(AmsipCall call) {
		mAmsipCalls.remove(call);
	}

	public void onStatusAmsipCallEvent(AmsipCall call) {
		// Leaves the screen once this screen's dialog reaches state 3 or higher; the onPause that
		// follows does the teardown.
		if (did == call.did && call.mState >= 3) {
			finish();
		}
	}

	public void onRegistrationEvent(int rid, String remote_uri, int code,
			String reason) {
	}

	// //////////////////////////////////////////////////////////
	private void switchCamera() {
		// Shows a dialog and returns when there is no camera, or only one on API 9+; otherwise
		// releases the current camera before flipping the front/back choice and its button image,
		// then opens the other camera and restarts the preview.
		if(numberOfCameras<=0) {
			try {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setMessage("You don't have any camera")					
				.setNeutralButton("Close", null);
				AlertDialog alert = alt_bld.create();
				alert.show();
			} catch (Exception e) {
				Log.e(mTag,"Exception raised", e);
			}
			return;
		} else if(numberOfCameras<=1 &&
		  (android.os.Build.VERSION.SDK_INT >= 9))
		{
			try {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setMessage("Only ONE camera")					
				.setNeutralButton("Close", null);
				AlertDialog alert = alt_bld.create();
				alert.show();
			} catch (Exception e) {
				Log.e(mTag,"Exception raised", e);
			}
			return;
		}

		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mPreview.setCamera(null);

			mCamera.release();
			mCamera = null;
			resetCameraFormat();
		}

		if(useFrontFacingCamera) { 
			useFrontFacingCamera=false; 
			toggalCamera.setBackgroundResource(R.drawable.back_camera);
		} else {
			useFrontFacingCamera=true; 
			toggalCamera.setBackgroundResource(R.drawable.front_camera);
		}

		mCamera=FindFrontFacingCamera();
		mPreview.switchCamera(mCamera);
		try {
			mCamera.startPreview();
		} catch (Exception ex) {
			Log.e(mTag, "Exception caused by startPreview()", ex);
		}

	}
	
	/**
	 * Prefers the call matching InCallActivity.active_cid; if it is no longer listed the shared id
	 * becomes -1 and the first call with a positive cid and state below 3 is chosen, else any with
	 * a positive cid, and the choice is written back. E.g. cid 5 missing, calls cid 3 state 4 and
	 * cid 7 state 2 give cid 7.
	 */
	private AmsipCall getCurrentCall() {
		if (InCallActivity.active_cid > 0) {
			for (AmsipCall _pCall : mAmsipCalls) {
				if (_pCall.cid == InCallActivity.active_cid) {
					return _pCall;
				}
			}
			InCallActivity.active_cid = -1;
		}

		if (InCallActivity.active_cid == -1) {
			for (AmsipCall _pCall : mAmsipCalls) {
				if (_pCall.cid > 0 && _pCall.mState < 3) {
					InCallActivity.active_cid = _pCall.cid;
					return _pCall;
				}
			}

			for (AmsipCall _pCall : mAmsipCalls) {
				if (_pCall.cid > 0) {
					InCallActivity.active_cid = _pCall.cid;
					return _pCall;
				}
			}
		}

		return null;
	}

	/**
	 * Flips between landscape and portrait, turning any other value into landscape; commit stores
	 * it synchronously under the key onCreate and onResume read, then the new orientation is
	 * requested.
	 */
	private void chnageOrintation() {
		SharedPreferences	mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int video_orientation = getRequestedOrientation();
		if(video_orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			video_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else if(video_orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			video_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else {
			video_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		Editor lEditor = mConfiguration.edit();
		lEditor.putInt("key_video_orientation", video_orientation);
		lEditor.commit();
		
		setOrintationIcon(video_orientation);
		setRequestedOrientation(video_orientation);
	}
	
	/**
	 * The label names the orientation a tap switches to: landscape shows "Portrait", anything else
	 * "LandScape"; exceptions are ignored.
	 */
	private void setOrintationIcon(int ori)
	{
		try {
			if(ori==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				orintation.setText("Portrait");
			} else
			{
				orintation.setText("LandScape");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Assigned by the poster thread inside run, read by the preview callback and cleared in
	 * teardown; null means no thread is ready to take frames.
	 */
	ImageHandler imagePosterHandler = null;
}
