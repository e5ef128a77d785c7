/*
 * Hosts the calling screen as two tabs, "Calls" and "History", whose fragments are swapped by the
 * nested TabManager, and registers with the AmsipService to track live calls. onCreate builds the
 * tabs, registers the listener and dials any number left in EpicORB411Call.callNumber.
 * onPostResume returns to the calls tab when calls are tracked and, on API 16+, polls the hardware
 * codec scan in the background. A static reference, set in onCreate and cleared in onDestroy, lets
 * other code reach the live instance through setCurrentTab. Recorded audio or video returned to
 * onActivityResult is Base64-encoded and sent, and the server reply arrives in getServerValues.
 */
package com.beldanix.vbyantisip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.amsip.video.EpicORB411Call;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.amsip.wizardpager.WizardActivity;
import com.ralrinia.epic411.utilities.Base64;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PageActivity extends FragmentActivity implements IAmsipServiceListener ,OnWebServiceProcessXML{

	/**
	 * True only between onPostResume and onPause or onDestroy; setCurrentTab reads it so tab
	 * switches requested while the activity is in the background are dropped.
	 */
	private boolean mVisible;
	private static String mTag = "PageActity";
	private int require_settings = 0;
	/**
	 * Calls reported by the service and not yet removed; onPostResume uses its size to decide
	 * whether to force the calls tab.
	 */
	private List<AmsipCall> mAmsipCalls = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(mTag, "lifecycle // onCreate");
		super.onCreate(savedInstanceState);
		if (mAmsipCalls == null) {
			mAmsipCalls = new ArrayList<AmsipCall>();
		}

		setContentView(R.layout.page_layout);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// Tabs must be added through mTabManager so each tag is stored in its map with the
		// fragment class to create; the third argument becomes the container id used when
		// fragments are added.
		mTabManager = new TabManager(this, mTabHost, android.R.attr.theme);

		Resources res = getResources();

		// "Calls" is added first, so it is tab index 0, the index that onPostResume and
		// setCurrentTab(0) select.
		mTabManager.addTab(mTabHost.newTabSpec("Calls")
				.setIndicator("", res.getDrawable(R.drawable.call_voip)),
				InCallActivity.class, null);
		mTabManager.addTab(
				mTabHost.newTabSpec("History").setIndicator("",
						res.getDrawable(R.drawable.call_history)),
				CallLogActivity.class, null);

		// center each tab label on a single line
		try {
			for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
				View view = mTabHost.getTabWidget().getChildTabViewAt(i);
				view.setBackgroundResource(R.drawable.tab_background);
				if (view != null) {
					View textView = view.findViewById(android.R.id.title);
					if (textView instanceof TextView) {
						((TextView) textView).setGravity(Gravity.CENTER);
						((TextView) textView).setSingleLine(true);
					}
				}
			}
		} catch (Exception e) {
			Log.i(mTag, "failure to set setSingleLine");
		}

		// The tab tag is read back from the saved state under the key "tab".
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		mTabHost.setCurrentTab(0);

		// Published so other code can reach this instance through getPageActivity; onDestroy sets
		// it back to null.
		mPageActivity = this;
		// When the service is not running yet, no listener is registered and any pending number
		// stays in EpicORB411Call.callNumber.
		IAmsipService _service = AmsipService.getService();
		if (_service != null) {
			_service.addListener(this);
		}

		mVisible = false;

		// place the pending outgoing call, if any
		if (_service != null && EpicORB411Call.callNumber.trim().length() > 0) {
			_service.initiateOutgoingCall(EpicORB411Call.callNumber.trim());
			EpicORB411Call.callNumber = "";
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(mTag, "lifecycle // onResume");

	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		Log.i(mTag, "lifecycle // onPostResume");
		// Visibility is set here rather than in onResume, so tab switches from setCurrentTab apply
		// only after resume has finished.
		mVisible = true;

		if (mAmsipCalls.size() > 0) {
			Log.i(mTag, "lifecycle // onPostResume: active call pending");
			mTabHost.setCurrentTab(0);
		} else {
			Log.i(mTag, "lifecycle // onPostResume: no active call pending");
		}

		// API 16+ only: report progress of the hardware codec scan until it completes
		if (android.os.Build.VERSION.SDK_INT >= 16
				&& AmsipMediaCodecFinder.codec_loaded == false) {

			// Runs only while AmsipMediaCodecFinder.codec_loaded is false; the background thread
			// polls, and the toasts are shown from the UI-thread callbacks.
			new AsyncTask<Void, Integer, Void>() {
				@Override
				protected void onPreExecute() {
					Log.i(mTag, "Start checking for hardware codec processing");
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Polls every 2 seconds until totalSize equals codecCount; with totalSize
						// 3 and codecCount 12 it publishes 3 / 12.0 * 100 = 25. The float cast
						// keeps the division from truncating to 0.
						while (AmsipMediaCodecFinder.totalSize != AmsipMediaCodecFinder.codecCount) {
							Thread.sleep(2000);
							publishProgress((int) ((AmsipMediaCodecFinder.totalSize / (float) AmsipMediaCodecFinder.codecCount) * 100));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
					try {
						Toast.makeText(
								getApplicationContext(),
								"hardware codec scan in progress ("
										+ progress[0] + "%)", Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						Toast.makeText(getApplicationContext(),
								"hardware scan completed!", Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(mTag, "lifecycle // onPause");
		mVisible = false;
	}

	@Override
	public void onDestroy() {
		mVisible = false;
		Log.i(mTag, "lifecycle // onDestroy");

		// The static handle is cleared and the listener removed before the list is emptied and
		// nulled.
		mPageActivity = null;
		IAmsipService _service = AmsipService.getService();
		if (_service != null) {
			_service.removeListener(this);
		}
		mAmsipCalls.clear();
		mAmsipCalls = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Three menu resources are merged into one options menu; their item ids are handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_config, menu);
		getMenuInflater().inflate(R.menu.menu_mainactivity, menu);
		getMenuInflater().inflate(R.menu.menu_exit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i;
		switch (item.getItemId()) {
		
		// After the user confirms, every preference is erased, defaults are re-applied, the
		// earpiece setting is detected again and the setup wizard is opened.
		case R.id.menu_wizard:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon_launch);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.erase_all_settings));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							SharedPreferences mConfiguration = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor lEditor = mConfiguration.edit();
							lEditor.clear();
							lEditor.commit();

							// Passing true re-reads both XML files, so their default values are
							// written back into the preferences that were just cleared.
							PreferenceManager.setDefaultValues(
									getApplicationContext(),
									R.xml.account_pref, true);
							PreferenceManager.setDefaultValues(
									getApplicationContext(),
									R.xml.advanced_pref, true);

							// The video codec flag is logged once from the first preferences
							// handle and again after fetching the handle anew.
							if (mConfiguration.getBoolean(
									"key_videocodec_mp4v", false) == true) {
								Log.i(mTag, "key_videocodec_mp4v 1");
							}
							mConfiguration = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							if (mConfiguration.getBoolean(
									"key_videocodec_mp4v", false) == true) {
								Log.i(mTag, "key_videocodec_mp4v 2");
							}

							// Earpiece detection runs only when key_haveearpiecemode_set is not
							// already true after the reset, and it sets that key to true.
							Boolean key_exist = mConfiguration.getBoolean(
									"key_haveearpiecemode_set", false); // default
																		// false
							if (key_exist == false) {
								lEditor = mConfiguration.edit();
								lEditor.putBoolean("key_haveearpiecemode_set",
										true);

								// Earpiece mode is enabled when a proximity
								// sensor exists; otherwise query the supported
								// wake lock flags via reflection. Fall back to
								// false on any failure.
								PowerManager pm = (PowerManager) PageActivity.this
										.getSystemService(Context.POWER_SERVICE);
								SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
								Sensor mSensor = mSensorManager
										.getDefaultSensor(Sensor.TYPE_PROXIMITY);
								// A proximity sensor alone is enough to turn earpiece mode on.
								if (mSensor != null) {
									lEditor.putBoolean("key_haveearpiecemode",
											true);
									Log.i(mTag, "smartphone detected");
								} else {
									try {

										// getSupportedWakeLockFlags and
										// PROXIMITY_SCREEN_OFF_WAKE_LOCK are looked up by
										// reflection; if either lookup or the invoke throws, the
										// catch block stores false.
										Method getSupportedWakeLockFlags = pm
												.getClass()
												.getDeclaredMethod(
														"getSupportedWakeLockFlags");
										int flags = (Integer) getSupportedWakeLockFlags
												.invoke(pm);
										Log.i(mTag,
												">>> Flags supported : "
														+ flags);

										int field = (Integer) PowerManager.class
												.getDeclaredField(
														"PROXIMITY_SCREEN_OFF_WAKE_LOCK")
												.get(null);
										// Earpiece mode is on only when the proximity wake lock
										// bit is set in the supported flags mask.
										if ((flags & field) != 0x0) {
											lEditor.putBoolean(
													"key_haveearpiecemode",
													true);
											Log.i(mTag, "smartphone detected");
										} else {
											lEditor.putBoolean(
													"key_haveearpiecemode",
													false);
											Log.i(mTag,
													"smartphone not detected");
										}
									} catch (Exception e) {
										lEditor.putBoolean(
												"key_haveearpiecemode", false);
										Log.i(mTag, "smartphone not detected");
									}
								}
								// A single commit writes both the "set" marker and the detected
								// earpiece value.
								lEditor.commit();

							}

							Intent intent = new Intent();
							// NEW_TASK is always added, and CLEAR_TOP only on API 11+, matching
							// the settings item below.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (android.os.Build.VERSION.SDK_INT >= 11)
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(getApplicationContext(),
									WizardActivity.class);
							try {
								startActivity(intent);
							} catch (Exception e) {
								Log.i(mTag,
										"I would really be interested in a bug report // this is not supposed to happen: "
												+ e);
							}
						}
					});

			// Cancel leaves every setting unchanged.
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.show();

			break;
		// The activity is finished and the AmsipService stopped with an explicit intent.
		case R.id.menu_exit:
			finish();

			i = new Intent(Intent.ACTION_MAIN);
			i.setClass(getApplicationContext(), AmsipService.class);
			stopService(i);
			break;

		case R.id.menu_settings:

			i = new Intent(Intent.ACTION_MAIN);
			i.setClass(getApplicationContext(),
					AmsipConfigurationActivity.class);
			if (android.os.Build.VERSION.SDK_INT >= 11)
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
			
			
		// Returning false lets the framework handle any other item.
		default:
			return false;

		}
		return true;
	}

	// If activity is destroyed then this value be set with null
	private static PageActivity mPageActivity;

	/**
	 * Returns null before the first onCreate and after onDestroy, so callers must check the
	 * result.
	 */
	public static PageActivity getPageActivity() {
		return mPageActivity;
	}

	/**
	 * Posts the switch to the UI thread, so callers on other threads may use it; the request is
	 * ignored when mVisible is false.
	 */
	public void setCurrentTab(final int index) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.e("Tab number == ", "" + index);
				if (mVisible) {
					mTabHost.setCurrentTab(index);
				}
			}
		});
	}

	/**
	 * Helper class that associates fragments with the tabs in a tab host.
	 * Each tab gets a dummy view as its content; the TabManager listens to
	 * tab changes and detaches the previous fragment and attaches (or
	 * creates) the fragment of the selected tab.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		private final int mContainerId;
		/**
		 * Maps each tab tag to its fragment class, arguments and fragment instance.
		 */
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		/**
		 * The tab whose fragment is currently attached, or null before the first change.
		 */
		TabInfo mLastTab;

		/**
		 * fragment stays null until the tab is first shown, unless addTab found one already held
		 * by the fragment manager.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Supplies an empty placeholder view for each tab, because the visible content is the
		 * fragment placed in the container.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(10);
				v.setMinimumHeight(10);
				return v;
			}
		}

		public TabManager(FragmentActivity activity, TabHost tabHost,
				int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			// The listener is registered before any tab is added, so the first tab change is
			// already seen by onTabChanged.
			mTabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			info.fragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			// A fragment restored by the fragment manager is detached so that only onTabChanged
			// attaches it again.
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}

			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tabId) {
			Log.i(mTag, "lifecycle // onTabChanged");

			// Selecting the tab that is already shown does nothing, because newTab equals
			// mLastTab.
			TabInfo newTab = mTabs.get(tabId);
			if (mLastTab != newTab) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				if (mLastTab != null) {
					if (mLastTab.fragment != null) {
						Log.i(mTag, "lifecycle // onTabChanged detach");
						ft.detach(mLastTab.fragment);
					}
				}
				if (newTab != null) {
					// On first selection the fragment is created from its class name and
					// arguments, then added under the tab tag so that addTab's findFragmentByTag
					// can find it after the activity is recreated.
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(mActivity,
								newTab.clss.getName(), newTab.args);
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}

				// mLastTab is updated before the commit, so it moves to the new tab even when the
				// commit throws and the switch is discarded.
				mLastTab = newTab;
				try {
					ft.commit();
				} catch (Exception e) {
					Log.e(mTag,
							"can't switch tab // discard action");
				}

				// Pending transactions run at once, so the new fragment is attached before this
				// method returns.
				mActivity.getSupportFragmentManager()
						.executePendingTransactions();
			}
		}
	}

	TabHost mTabHost;
	TabManager mTabManager;

	@Override
	public void onNewAmsipCallEvent(final AmsipCall call) {
		// Null events are ignored; each non-null call is appended, and a call reported twice
		// appears twice.
		if (call != null) {
			mAmsipCalls.add(call);
		}
	}

	@Override
	public void onStatusAmsipCallEvent(final AmsipCall call) {
	}

	@Override
	public void onRemoveAmsipCallEvent(final AmsipCall call) {
		// Removal is posted to the UI thread, and remove takes out only the first matching entry.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (call != null) {
					mAmsipCalls.remove(call);
					mAmsipCalls.size();
				}
			}
		});
	}

	@Override
	public void onRegistrationEvent(int rid, String remoteUri, int code,
			String reason) {

	}

	/**
	 * Request code 1 sends a recorded audio file and code 2 a video; any exception, including one
	 * raised by a null data intent, is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Audio
		if (requestCode == 1) {

			try {
				// The returned content Uri is resolved to a file path, with the static activity
				// instance used as the context.
				File sourceFile = new File(EpicORB411Call.getPath(data.getData(), getPageActivity()));

				// The file bytes are Base64-encoded and sent, with this activity passed as the
				// listener, so the server reply reaches getServerValues.
				Epic411_Constant.sendNotifications(0,
						Epic411_GetStoreType.StoreCatId,
						Epic411_Constant.Epic411_DeviceId,
						com.ralrinia.epic411.utilities.Base64.encodeBytes(EpicORB411Call.getBytes(sourceFile)),
						"Audio", Epic411_Constant.Audio, 0,
						Epic411_Constant.ToDeviceId, 0,
						Epic411_Constant.IsPublicStatus, this, (OnWebServiceProcessXML)this);

				// remove existing file
				Epic411_Constant.deleteAudioFile(EpicORB411Call.getPath(
						data.getData(), getPageActivity()));

			} catch (Exception e) {
				Log.e("Exception ===========", e.toString());
			}

		}

		

		// Video
		if (requestCode == 2) {
			try {
				// Request code 2 is video. The file sent and deleted comes from the "Name" extra.
				String StoredPath = data.getStringExtra("Name");
				File sourceFile = new File(StoredPath);

				Epic411_Constant.sendNotifications(0,
						Epic411_GetStoreType.StoreCatId,
						Epic411_Constant.Epic411_DeviceId,
						com.ralrinia.epic411.utilities.Base64.encodeBytes(EpicORB411Call.getBytes(sourceFile)),
						"Video", Epic411_Constant.Video, 0,
						Epic411_Constant.ToDeviceId, 0,
						Epic411_Constant.IsPublicStatus, this, (OnWebServiceProcessXML)this);
				Epic411_Constant.deleteAudioFile(StoredPath);

			} catch (Exception e) {
				Log.e("Error == ", e.toString());
			}

		}
	}

	@Override
	public void getServerValues(SoapObject result, int serviceType,
			boolean isSendStatus) {
		// Only a trimmed SendMesssgesResult equal to "1" counts as success; any other value shows
		// the error toast.
		if (Epic411_Constant.getResponse(result, "SendMesssgesResult")
				.trim().compareTo("1") == 0) {
			Toast.makeText(getApplicationContext(), "Message Sent Successfully!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void setServerError(int serviceType, String error) {
	}
}
