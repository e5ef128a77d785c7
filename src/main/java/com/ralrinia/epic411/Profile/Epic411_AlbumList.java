/*
 * Lists the albums of the own profile, or of another user's profile when `profileUserCheck` is
 * set. A GetAlbum reply is parsed into the index-aligned `Epic411_Home.AlbumId`, `AlbumName` and
 * `Photo` lists, and the adapter reads these directly. Each row shows an album's name and loads
 * its cover on an AsyncTask. The cover is applied only if the row still carries that URL as its
 * tag. Tapping a row opens a popup that stores the chosen album in static fields before starting
 * the upload screen or `Epic411_Album`, which reads `AlbumName` for its request.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.notifications.Epic411_SendBanner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class Epic411_AlbumList extends Activity implements OnClickListener,
		OnWebServiceProcessXML {
	// Set from the popup to the chosen album, and emptied by the upload button. `Epic411_Album`
	// uses it as its album parameter.
	public static String AlbumName = "My Albuma";
	// Set to "0" by the upload button, or to the chosen album's id when uploading from the popup.
	public static String AlbumId = "0";
	// True only after the popup's upload choice, and reset only by the upload button. While it
	// stays true, `onResume` does not refresh the own list.
	public static boolean addEditAlbulmPhots = false;
	private ListView mListView;

	private Button upload;
	private Button about;
	private Button info;
	private Button back;

	private CheckBox userSelect;
	private TextView albumTitle;

	// Holds the name of the row most recently bound by `getView`, not the selected album.
	public static String albumName;

	private listAdapter listAdp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.album);

		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(this);

		back = (Button) findViewById(R.id.home_button);
		back.setOnClickListener(this);

		try {
			// Another user's albums are fetched with their id and the upload button is hidden.
			// Exceptions are swallowed.
			if (Epic411_Constant.profileUserCheck) {
				getAlbumList(Epic411_Constant.ToDeviceId, 0);
				upload.setVisibility(View.GONE);

				back.setBackgroundResource(R.drawable.back_btn_roll);
			} else {
				getAlbumList(Epic411_Constant.Epic411_DeviceId, 0);
			}
		} catch (Exception e) {
		}

		mListView = (ListView) findViewById(R.id.albumList);

		// The adapter is set before any reply arrives. Its count comes from the shared `Photo`
		// list, which can still hold an earlier load until the parse clears it.
		listAdp = new listAdapter(Epic411_AlbumList.this);
		mListView.setAdapter(listAdp);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long id) {

				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.album_popup,
						null);

				// A new popup is built on each tap, sized to its content and shown centred over
				// the list.
				final PopupWindow popupWindo = new PopupWindow(popupView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				Button uploadPhotos = (Button) popupView
						.findViewById(R.id.uploadPhoto);
				Button ViewImages = (Button) popupView
						.findViewById(R.id.ViewImages);
				Button cancel = (Button) popupView.findViewById(R.id.cancel);

				// For another user's profile only View Images and Cancel remain.
				if (Epic411_Constant.profileUserCheck) {
					uploadPhotos.setVisibility(View.GONE);
				}

				uploadPhotos.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The tapped position indexes the shared lists as they are at click time.
						// If a refresh changed them since the tap, the album now at that index is
						// taken.
						AlbumName = Epic411_Home.AlbumName.get(position)
								.toString();
						AlbumId = Epic411_Home.AlbumId.get(position).toString();
						addEditAlbulmPhots = true;
						Log.e("AlbumNAme == ", AlbumName);
						startActivity(new Intent(Epic411_AlbumList.this,
								Epic411_SendBanner.class));
						popupWindo.dismiss();
					}
				});

				ViewImages.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlbumName = Epic411_Home.AlbumName.get(position)
								.toString();
						AlbumId = Epic411_Home.AlbumId.get(position).toString();
						startActivity(new Intent(Epic411_AlbumList.this,
								Epic411_Album.class));
						popupWindo.dismiss();
					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindo.dismiss();
					}
				});

				popupWindo.showAtLocation(mListView, Gravity.CENTER, 0, 0);
			}
		});

		about = (Button) findViewById(R.id.about_Tag);
		about.setOnClickListener(this);

		info = (Button) findViewById(R.id.info_Tag);
		info.setOnClickListener(this);

		albumTitle = (TextView) findViewById(R.id.albumTitle);
		albumTitle.setText(Epic411_Constant.profileName);

	}

	@Override
	public void onClick(View display) {
		// Separate reference checks. About and info finish this screen, while upload keeps it so
		// that `onResume` can refresh on return.
		if (display == about) {
			startActivity(new Intent(this, Epic411_AboutUser.class));
			finish();
		}

		if (display == info) {
			startActivity(new Intent(this, Epic411_ProfileView.class));
			finish();
		}

		if (display == back) {
			finish();
		}

		if (display == upload) {
			// Starts an upload with no album chosen. The name is emptied, the id is "0", and the
			// flag is false so that the list refreshes on return.
			AlbumName = "";
			AlbumId = "0";
			addEditAlbulmPhots = false;
			startActivity(new Intent(this, Epic411_SendBanner.class));
		}
	}

	public class listAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Activity activity;

		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count comes from `Photo`, while `getView` reads `AlbumName` at the same index.
			// The parse adds to all three lists for each element, so their sizes match.
			return Epic411_Home.Photo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder _holder;

			// Rows are reused. A new row caches its two views in a ViewHolder tag, and a recycled
			// row reads them back.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.album_items, null);

				_holder = new ViewHolder();
				_holder._image = (ImageView) convertView
						.findViewById(R.id.album);
				_holder.albumName = (TextView) convertView
						.findViewById(R.id.albumName);
				convertView.setTag(_holder);

			} else {
				_holder = (ViewHolder) convertView.getTag();
			}

			_holder.albumName.setText(Epic411_Home.AlbumName.get(position)
					.toString());

			albumName = _holder.albumName.getText().toString();

			try {
				// The URL is set as the tag before the task starts, so `onPostExecute` can tell
				// whether the row was rebound to another album meanwhile. A new download starts on
				// every bind.
				_holder._image.setTag(Epic411_Home.Photo.get(position).toString());
				new DownloadImageTask(_holder._image).execute(Epic411_Home.Photo
						.get(position).toString());
			} catch (Exception e) {
				Log.e("Exception e==", e.toString());
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView _image;
			public TextView albumName;
		}

	}

	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		String url;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			url = urldisplay;
			Log.e("URL === ", urldisplay);
			// Starts from the default picture, which is returned if opening the URL throws. If the
			// stream opens but `decodeStream` cannot decode it, null is returned instead.
			Bitmap picture = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.default_pic)).getBitmap();
			InputStream in = null;
			try {
				in = new URL(urldisplay).openStream();
				picture = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			return picture;
		}

		protected void onPostExecute(Bitmap result) {
			// `url` was set in `doInBackground`. A row whose tag has since changed is left alone,
			// so a late download cannot overwrite a recycled row.
			if (url != null && url.equals(bmImage.getTag()))
				bmImage.setImageBitmap(result);
		}
	}

	// The names and values are index-aligned (DeviceId, pageindex), and every call here asks for
	// page 0.
	private void getAlbumList(String deviceId, int PageIndex) {
		String TestWebServiceMethodName = "GetAlbum";
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		try {
			name.add("DeviceId");
			name.add("pageindex");
			value.add(deviceId);
			value.add(String.valueOf(PageIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new WebServiceAsyncXML(Epic411_AlbumList.this,
				TestWebServiceMethodName, name, value,
				Epic411_AlbumList.this, true).execute();
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		try {
			// The list is refreshed only after the parse. Any exception is swallowed.
			parseGetNotificationsById(response);

			listAdp.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	@Override
	public void setServerError(int id, String msg) {
	}

	// Also runs straight after onCreate, so a second GetAlbum request follows the first for one's
	// own albums. It is skipped while addEditAlbulmPhots is true.
	@Override
	protected void onResume() {
		super.onResume();

		if (!addEditAlbulmPhots && !Epic411_Constant.profileUserCheck)
			getAlbumList(Epic411_Constant.Epic411_DeviceId, 0);
	}

	// The lists are cleared only once the List element is found. If GetAlbumResult or List is
	// missing, the earlier entries stay. A failure partway through keeps the entries added so far.
	private void parseGetNotificationsById(SoapObject response) {

		try {
			SoapObject resultObject = (SoapObject) response
					.getProperty("GetAlbumResult");
			SoapObject user_list = (SoapObject) resultObject.getProperty("List");

			int elementCount = user_list.getPropertyCount();
			clearArray();

			if (elementCount > 0) {
				for (int i = 0; i < elementCount; i++) {

					Object element = user_list.getProperty(i);
					SoapObject event_list = (SoapObject) element;

					String AlbumId = "";
					String AlbumName = "";
					String Photo = "";

					if (event_list.getProperty("AlbumId") != null)
						AlbumId = event_list.getProperty("AlbumId").toString();

					if (event_list.getProperty("AlbumName") != null)
						AlbumName = event_list.getProperty("AlbumName")
								.toString();

					if (event_list.getProperty("Photo") != null)
						Photo = event_list.getProperty("Photo").toString();

					Epic411_Home.AlbumId.add(AlbumId);
					Epic411_Home.AlbumName.add(AlbumName);
					// Every pair of consecutive single quotes is removed, so "a''b" becomes "ab".
					Epic411_Home.Photo.add(Photo.replaceAll("''", ""));
				}
			}
		} catch (Exception e) {
		}

	}

	// Clears all three lists together so that their indices stay aligned. Any exception is
	// ignored.
	private void clearArray() {
		try {
			Epic411_Home.AlbumId.clear();
			Epic411_Home.AlbumName.clear();
			Epic411_Home.Photo.clear();
		} catch (Exception e) {
		}
	}

}
