/*
 * Shows the photos of one album in a grid and opens a full viewer on tap. `onCreate` requests
 * GetAlbumPhoto for `Epic411_AlbumList.AlbumName`, using the other user's or the own device id.
 * The reply is parsed into three shared `Epic411_Home` lists. If any photo came back, `getData`
 * hands a message to `_handle` through a short thread. The handler sizes the `image` array, builds
 * the adapter and starts a timer that resets the adapter every 3 seconds for a minute. A tap
 * copies the grid's bitmaps into static `albumImages`, stores the position and opens
 * `Epic411_AlbumViewImages`.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_Album extends Activity implements OnClickListener,
																OnWebServiceProcessXML{
	
	private GridView gridview;
	private Button home;
	private Button info;
	private Button photo;
	private Button upload;
	private boolean flag = false;
	/**
	 * Message code that `getData` sends and `_handle` switches on.
	 */
	private static final int _updataSmsLog = 1;
	private TextView albumTitle;
	private ClassifiedAdapter _imageAdap;
	/**
	 * One ImageView per photo, indexed by grid position. The handler sizes it to the photo count,
	 * and the adapter's `getView` fills it.
	 */
	public ImageView[] image;
	/**
	 * Static, so its bitmaps outlive this activity, which finishes right after filling it on a
	 * tap.
	 */
	public static Vector albumImages;
	/**
	 * Grid position of the last tapped cell, and therefore an index into `albumImages`.
	 */
	public static int imageIndex = 0;
	
	private Button save;
	private ProgressDialog _progresssDialog;
	private CountDownTimer _gridTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.display_album);
		
		// A fresh Vector drops any bitmaps kept from an earlier visit.
		albumImages = new Vector <Bitmap>();
		
		if (Epic411_Constant.checkInternetConnection(getApplicationContext())) {
			getAlbumPhotoList(Epic411_AlbumList.AlbumName, Epic411_Constant.profileUserCheck ? Epic411_Constant.ToDeviceId : Epic411_Constant.Epic411_DeviceId, 0);
		}
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	
	        	// The index is set and the bitmaps are copied before `finish`, while the grid's
	        	// views still exist.
	        	imageIndex = position;
	        	setBitmap();
	        	
	        	startActivity(new Intent(Epic411_Album.this, Epic411_AlbumViewImages.class));
	        	finish();
	        	
	        }
	    });
		
		home = (Button)findViewById(R.id.home_button);
		home.setOnClickListener(this);
		
		
		albumTitle = (TextView)findViewById(R.id.displayAlbumTitle);
		albumTitle.setText(Epic411_Constant.profileName);
		
		
		upload = (Button)findViewById(R.id.upload);
		upload.setOnClickListener(this);
		
		// The upload button is always hidden on this screen.
		upload.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds albumImages in grid order so that imageIndex indexes into it; a cell the grid has not
	 * made yet gives null.
	 */
	public void setBitmap(){
		albumImages.removeAllElements();
        
		for(int i=0; i<image.length; i++){
			// The cell's drawable must be a `BitmapDrawable` for this cast to succeed.
			albumImages.addElement(image[i]==null?null:((BitmapDrawable)image[i].getDrawable()).getBitmap());
		}
	}
	
	/**
	 * The thread only posts the message. The handling runs in `_handle`, which belongs to the
	 * thread that built the activity, so the adapter and grid are set up there.
	 */
	public void getData() {
		Thread _thread = new Thread(new Runnable() {
			public void run() {
				Message _what = new Message();
				_what.what = _updataSmsLog;
				_handle.sendMessage(_what);
			}
		});
		_thread.start();
	}

	Handler _handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case _updataSmsLog:
				
				// `getServerValues` calls `getData` only with a non-empty list, so the else branch
				// runs only if the list was emptied in between.
				if (Epic411_Home.AlbumPhoto.size() > 0) {
					// Sized to the list at this moment. `getView` writes by position, so the list
					// must not grow before the grid renders.
					image = new ImageView[Epic411_Home.AlbumPhoto.size()];
					_imageAdap = new ClassifiedAdapter(Epic411_Album.this);
					// A 60000 ms run with a 3000 ms interval gives about 20 ticks, plus one more
					// reset on finish. Each tick sets the same adapter again, so the grid rebuilds
					// its cells and calls `DisplayImage` for each one once more.
					_gridTimer = new CountDownTimer(60000, 3000) {
						public void onTick(long millisUntilFinished) {
				        	gridview.setAdapter(_imageAdap);
				        }
						
						public void onFinish() {
							gridview.setAdapter(_imageAdap);
						}
					}.start();
				}
				else{
					_progresssDialog.dismiss();
					Toast.makeText(Epic411_Album.this,
							"Server Error! Please try again.",
							Toast.LENGTH_LONG).show();
				}
					
				break;
			}
		}
	};
	
	
	/**
	 * Backed by the same `Epic411_Home.AlbumPhoto` list object, so its count and URLs follow that
	 * shared list.
	 */
	public class ClassifiedAdapter extends ArrayAdapter {
		private LayoutInflater inflater = null;
		private Activity context;
		private ArrayList data;

		public ImageLoader imageLoader;

		public ClassifiedAdapter(Activity context) {
			super(context, R.layout.classifiedrow,Epic411_Home.AlbumPhoto);
			this.context = context;
			data = Epic411_Home.AlbumPhoto;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(context.getApplicationContext());

		}

		@Override
		public int getCount() {

			return data.size();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and `convertView` is ignored. Each call
			// therefore replaces `image[position]` with a new ImageView, tagged with its URL
			// before loading starts.
			View agntLocator = context.getLayoutInflater().inflate(
					R.layout.classifiedrow, null);
			image[position] = (ImageView) agntLocator
					.findViewById(R.id.imageClassified);
			image[position].setTag(data.get(position).toString());
			imageLoader.DisplayImage(data.get(position).toString(), context,
					image[position]);
			Log.d("positionnnnnn", "positionnnnnnnnnnn"+data.get(position).toString());
			return agntLocator;

		}
	}

	

	@Override
	public void onClick(View display) {
		if(display==home){
			
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so it does not keep resetting the adapter of a destroyed activity.
		if (_gridTimer != null) {
			_gridTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The names and values are index-aligned: AlbumName, DeviceId and pageindex. `onCreate` always
	 * asks for page 0.
	 */
	private void getAlbumPhotoList(String AlbumName, String deviceId, int PageIndex) {
		String TestWebServiceMethodName = "GetAlbumPhoto";
		ArrayList<String> name = new ArrayList<String>();
    	ArrayList<String> value = new ArrayList<String>();
    	try{
			name.add("AlbumName");
			name.add("DeviceId");
			name.add("pageindex");
			value.add(AlbumName);
			value.add(deviceId);
			value.add(String.valueOf(PageIndex));
    	}catch (Exception e) {
			e.printStackTrace();
		}
		new WebServiceAsyncXML(Epic411_Album.this,
    			TestWebServiceMethodName, name, value,Epic411_Album.this, true).execute();
	}
	
	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		// Exceptions from parsing are swallowed, and the grid is built only when at least one
		// photo was parsed.
		try{
			parseGetAlbumPhotos(response);
			if(Epic411_Home.AlbumPhoto.size()>0){
				getData();
			}
		}catch (Exception e) {
		}

		
	}

	@Override
	public void setServerError(int id, String msg) {
	}
	
	/**
	 * The three shared lists are cleared once the List element is read, and also when the
	 * response cannot be parsed, so no earlier entries are kept. The lists stay index-aligned, missing fields become
	 * empty strings, and doubled single quotes are stripped from Photo.
	 */
	private void parseGetAlbumPhotos(SoapObject response) {
		
		try{
			SoapObject resultObject = (SoapObject) response.getProperty("GetAlbumPhotoResult");
			SoapObject user_list = (SoapObject) resultObject.getProperty("List");
			
			int elementCount = user_list.getPropertyCount();
			clearArray();
			
			if(elementCount>0){
				for (int i = 0; i < elementCount; i++) {
					
					Object element = user_list.getProperty(i);
					SoapObject event_list = (SoapObject) element;
					
					
					String AlbumId = "";
					String AlbumName = "";
					String Photo = "";
					
					
					if(event_list.getProperty("AlbumId")!=null)
						AlbumId = event_list.getProperty("AlbumId").toString();
					
					if(event_list.getProperty("AlbumName")!=null)
						AlbumName = event_list.getProperty("AlbumName").toString();
					
					if(event_list.getProperty("Photo")!=null)
						Photo = event_list.getProperty("Photo").toString();
					
					Epic411_Home.AlbumPhotoId.add(AlbumId);
					Epic411_Home.AlbumPhotoName.add(AlbumName);
					Epic411_Home.AlbumPhoto.add(Photo.replaceAll("''", ""));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			clearArray();
		}

	}
	
	/**
	 * Clears all three lists together so they stay the same length. Any exception is ignored.
	 */
	private void clearArray(){
		try{
			Epic411_Home.AlbumPhotoId.clear();
			Epic411_Home.AlbumPhotoName.clear();
			Epic411_Home.AlbumPhoto.clear();
		}catch (Exception e) {
		}
	}
}
