/*
 * Shows the album's photos full screen in a Gallery, starting at the tapped one. Bitmaps come from
 * Epic411_Album.albumImages and URLs from Epic411_Home.AlbumPhoto, read by the same position, so
 * both lists must stay in step. Tapping a photo passes its URL through
 * Epic411_PhotoNotifications.msgURL to Epic411_DisplayImage. Delete sends DeleteAlbumPhoto with
 * the device id and the centered photo's URL, and result 1 reopens the album and closes this
 * screen.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: Epic411_AlbumViewImages
 * Purpose: shows the album's photos large from the one tapped (Epic411_Album.albumImages, imageIndex);
 *          a tap shows one full size, and the owner deletes the shown photo.
 ***************************************
*/

public class Epic411_AlbumViewImages extends Activity implements OnClickListener, OnWebServiceProcessXML {
	private Gallery gallery;
	private Button delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_image);

		gallery = (Gallery) findViewById(R.id.myGallery);
		gallery.setAdapter(new BaseAdapter() {
			// One loader serves every view the adapter builds.
			private ImageLoader imageLoader = new ImageLoader(getApplicationContext());

			public int getCount() {
				// The count comes from albumImages, so AlbumPhoto needs at least as many entries
				// for the URL lookups below.
				return Epic411_Album.albumImages.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call builds a fresh view filling the gallery.
				ImageView image = new ImageView(Epic411_AlbumViewImages.this);
				image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// A photo whose grid cell was never made comes from its URL.
				if (Epic411_Album.albumImages.get(position) == null)
					imageLoader.DisplayImage(Epic411_Home.AlbumPhoto.get(position).toString(), Epic411_AlbumViewImages.this, image);
				else
					image.setImageBitmap((Bitmap) Epic411_Album.albumImages.get(position));
				return image;
			}
		});
		// Set after the adapter so the start position exists.
		gallery.setSelection(Epic411_Album.imageIndex);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The URL is handed over in a static before the display screen starts.
				Epic411_PhotoNotifications.msgURL = Epic411_Home.AlbumPhoto.get(position).toString();
				startActivity(new Intent(Epic411_AlbumViewImages.this, Epic411_DisplayImage.class));
			}
		});

		delete = (Button) findViewById(R.id.delImage);
		delete.setOnClickListener(this);
		// Delete is hidden whenever Epic411_Constant.profileUserCheck is set.
		if (Epic411_Constant.profileUserCheck)
			delete.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == delete) {
			ArrayList<String> name = new ArrayList<String>();
			ArrayList<String> value = new ArrayList<String>();
			name.add("DeviceId");
			name.add("Photo");
			value.add(Epic411_Constant.Epic411_DeviceId);
			// The selected position is the photo centered in the gallery at the time of the tap.
			value.add(Epic411_Home.AlbumPhoto.get(gallery.getSelectedItemPosition()).toString());
			new WebServiceAsyncXML(this, "DeleteAlbumPhoto", name, value, this, true).execute();
		}
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		// The album opens again, reloaded without the photo.
		if (Epic411_Constant.getResponse(response, "DeleteAlbumPhotoResult").trim().compareTo("1") == 0) {
			Toast.makeText(getApplicationContext(), "Photo deleted successfully!", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, Epic411_Album.class));
			finish();
		} else
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void setServerError(int id, String msg) {
	}
}
