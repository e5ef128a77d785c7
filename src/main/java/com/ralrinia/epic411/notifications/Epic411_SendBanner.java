/*
 * Lets the user take or pick a picture, shows it, and uploads it as a Base64 PNG with the text
 * field, either as a banner message or as an album request. The static flag
 * Epic411_Constant.photoUploadCheck picks the mode in three places: onCreate relabels the screen,
 * onClick picks the web method, and getServerValues picks the reply handler. onClick sets
 * parserMethod before each request, and the handlers later read it to find the result element. The
 * public/private choice and the album fields are static fields in Epic411_Constant and
 * Epic411_AlbumList, so they outlive this screen.
 */
package com.ralrinia.epic411.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Profile.Epic411_AlbumList;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.utilities.Base64;

import java.io.ByteArrayOutputStream;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity passes itself into the Epic411_Constant request calls and implements the callback
 * interface whose getServerValues handles the reply.
 */
public class Epic411_SendBanner extends Activity implements OnClickListener, OnWebServiceProcessXML {

	private Button upload, back, browse, isPublic;
	private ImageView uploadedImage;
	private EditText subject;

	/**
	 * The camera is started with the literal 1, which equals CAMERA_ACTIVITY, so its result
	 * reaches the camera branch of onActivityResult.
	 */
	protected static final int CAMERA_ACTIVITY = 1;
	protected static final int SELECT_PICTURE = 0;
	/**
	 * Holds the last picked bitmap; upload reads the picture back from the ImageView's drawable
	 * rather than from this field.
	 */
	private Bitmap bmap = null;

	/**
	 * Result element name for the pending request; its default matches the AddEditAlbum call.
	 */
	private String parserMethod = "AddEditAlbumResult";

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.upload_banner);

		upload = (Button) findViewById(R.id.uploadPic);
		upload.setOnClickListener(this);

		browse = (Button) findViewById(R.id.browsePhoto);
		browse.setOnClickListener(this);

		back = (Button) findViewById(R.id.homeBack);
		back.setOnClickListener(this);

		uploadedImage = (ImageView) findViewById(R.id.uploadedImage);

		subject = (EditText) findViewById(R.id.discription);

		isPublic = (Button) findViewById(R.id.private_public);
		isPublic.setOnClickListener(this);
		// Only the public state changes the background here; otherwise the layout's own background
		// stands.
		if (Epic411_Constant.IsPublicStatus)
			isPublic.setBackgroundResource(R.drawable.public_btn);

		TextView title = (TextView) findViewById(R.id.title);
		TextView subjectLabel = (TextView) findViewById(R.id.photoDiscription);

		// Album mode reuses this layout: the text field holds the album name, prefilled from
		// Epic411_AlbumList, and the public toggle is hidden because album requests do not send
		// it.
		if (Epic411_Constant.photoUploadCheck) {

			Log.e("AlbumNAme == ", Epic411_AlbumList.AlbumName);

			title.setText("Upload Photo");
			subjectLabel.setText("Enter Album Name");
			subject.setText(Epic411_AlbumList.AlbumName);
			isPublic.setVisibility(View.GONE);

		}

	}

	@Override
	public void onClick(View display) {

		if (display == back) {
			finish();
		}

		// The flag and the drawable flip together, so the button always shows the value that the
		// next banner send will use.
		if (display == isPublic) {

			if (Epic411_Constant.IsPublicStatus) {
				isPublic.setBackgroundResource(R.drawable.private_btn);
				Epic411_Constant.IsPublicStatus = false;
			} else {
				isPublic.setBackgroundResource(R.drawable.public_btn);
				Epic411_Constant.IsPublicStatus = true;
			}
		}

		if (display == upload) {

			// The cast requires the ImageView to hold a BitmapDrawable, which setImageBitmap in
			// onActivityResult provides.
			String image = imageToString(((BitmapDrawable) uploadedImage
					.getDrawable()).getBitmap());

			if (Epic411_Constant.photoUploadCheck) {

				String MethodaName = "AddEditAlbum";

				parserMethod = "AddEditAlbumResult";

				// Adding a photo to an existing album switches both the web method and the result
				// element, and resets AlbumId to "0" before it is converted to an int.
				if (Epic411_AlbumList.addEditAlbulmPhots) {
					MethodaName = "UploadAlbumPhoto";
					parserMethod = "UploadAlbumPhotoResult";
					Epic411_AlbumList.AlbumId = "0";
				}

				Epic411_Constant
						.AddEditAlbum(Epic411_Constant
								.stringToInt(Epic411_AlbumList.AlbumId),
								subject.getText().toString(),
								Epic411_Constant.Epic411_DeviceId, image, this,
								this, MethodaName);
			} else {

				// Banner path: messageStatus and messageId are kept as strings and converted to
				// ints here, and IsPublicStatus is sent as the current toggle value.
				parserMethod = "SendMesssgesResult";

				Epic411_Constant.sendNotifications(0,
						Epic411_GetStoreType.StoreCatId,
						Epic411_Constant.Epic411_DeviceId, image, subject
								.getText().toString().trim(),
						Epic411_Constant.Banner, Epic411_Constant
								.stringToInt(Epic411_Constant.messageStatus),
						Epic411_Constant.ToDeviceId, Epic411_Constant
								.stringToInt(Epic411_Constant.messageId),
						Epic411_Constant.IsPublicStatus, this, this);

			}
		}

		if (display == browse) {

			final Dialog mDialog = new Dialog(Epic411_SendBanner.this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			View layout = getLayoutInflater().inflate(R.layout.alertcamera,null);
			mDialog.setContentView(layout);

			mDialog.setTitle("Select an option");

			Button btnCamera = (Button) layout.findViewById(R.id.btnCamera);
			Button btnGallery = (Button) layout.findViewById(R.id.btnGallery);

			btnCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent mIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Media.EXTERNAL_CONTENT_URI.toString());
					startActivityForResult(mIntent, 1);

				}
			});
			btnGallery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					startActivityForResult(Intent.createChooser(intent,
							"Select Picture"), SELECT_PICTURE);

				}
			});

			// Swallow the search key while the dialog is shown
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				// Returning true consumes the search key; every other key returns false and keeps
				// its normal handling, so back still dismisses the dialog.
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					boolean key = false;

					switch (keyCode) {

					case KeyEvent.KEYCODE_SEARCH:
						key = true;
						break;

					}

					return key;
				}
			});

			mDialog.show();

		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled pick leaves the previous picture shown.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, so a 3000x2000 file
				// loads as 1500x1000.
				opts.inSampleSize = 2;
				// The file is read from the path that getPath resolves; if that path is empty or
				// unreadable, decodeFile returns null and the toast is shown instead.
				Bitmap picked = BitmapFactory.decodeFile(getPath(selectedImageUri), opts);
				if (picked != null) {
					bmap = picked;
					uploadedImage.setImageBitmap(bmap);
				} else
					Toast.makeText(getApplicationContext(), "Unable to load the selected image.",
							Toast.LENGTH_SHORT).show();

			} else if (requestCode == CAMERA_ACTIVITY) {

				// The camera result is taken from the "data" extra bitmap, and the path resolved
				// from the returned URI is then handed to Epic411_Constant.deleteAudioFile.
				bmap = (Bitmap) data.getExtras().get("data");

				uploadedImage.setImageBitmap(bmap);

				Epic411_Constant.deleteAudioFile(getPath(data.getData()));

			}
		}
	}

	/**
	 * Scales to a fixed width of 200 while keeping the aspect ratio, then encodes the result as
	 * PNG and Base64.
	 */
	public String imageToString(Bitmap bitmapImage) {

		Bitmap mBitmap = null;
		int ht, wd;
		ht = bitmapImage.getHeight();
		wd = bitmapImage.getWidth();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int newWidth = 200;
		// Integer division truncates: 800x600 gives 200*600/800 = 150, and 700x500 gives
		// 100000/700 = 142.
		int newHeight = (newWidth * ht) / wd;

		mBitmap = resizeImage(bitmapImage, newWidth, newHeight);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		byte[] array = bos.toByteArray();

		return new String(Base64.encodeBytes(array));

	}

	/**
	 * Each axis gets its own factor, so the picture is scaled to w by h without cropping; for
	 * example, 800 to 200 gives scaleWidth 0.25.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = w;
		int newHeight = h;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		return resizedBitmap;
	}

	/**
	 * Looks up the MediaStore DATA column for the URI; any failure, such as a null cursor or a
	 * missing column, is caught and yields "".
	 */
	public String getPath(Uri uri) {
		String path = "";

		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {

		}

		return path;
	}

	/**
	 * Uses the same flags as onClick to route the reply, so they must not change while a request
	 * is pending.
	 */
	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {

		if (Epic411_Constant.photoUploadCheck) {

			if (Epic411_AlbumList.addEditAlbulmPhots) {
				AlbumPhotoResponse(response);
			} else {
				AlbumUploadResponse(response);
			}

		} else
			photoUploadResponse(response);
	}

	/**
	 * Errors reported here show no message and leave the screen open.
	 */
	@Override
	public void setServerError(int id, String msg) {

	}

	/**
	 * Only a result of "1" counts as sent and closes the screen; any other result shows the error
	 * and keeps the picture for another try.
	 */
	private void photoUploadResponse(SoapObject response) {

		if (Epic411_Constant.getResponse(response, parserMethod).trim()
				.compareTo("1") == 0) {

			Toast.makeText(getApplicationContext(), "Message Sent Successfully!",
					Toast.LENGTH_SHORT).show();
			finish();

		} else
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.", Toast.LENGTH_SHORT)
					.show();

	}

	/**
	 * Results: "1" created, "-1" updated, "-3" duplicate name; the duplicate case keeps the screen
	 * open so the name can be changed.
	 */
	private void AlbumUploadResponse(SoapObject response) {

		if (Epic411_Constant.getResponse(response, parserMethod).trim()
				.compareTo("1") == 0) {

			Toast.makeText(getApplicationContext(),
					"Album Created successfully.",
					Toast.LENGTH_SHORT).show();
			finish();

		} else if (Epic411_Constant.getResponse(response, parserMethod).trim()
				.compareTo("-1") == 0) {
			
			Toast.makeText(getApplicationContext(), "Album Updated successfully.",
					Toast.LENGTH_SHORT).show();
			finish();

		} else if (Epic411_Constant.getResponse(response, parserMethod).trim()
				.compareTo("-3") == 0) {
			
			Toast.makeText(getApplicationContext(), "Album with same name already exist!",
					Toast.LENGTH_SHORT).show();

		} else
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.", Toast.LENGTH_SHORT)
					.show();

	}

	/**
	 * Only "1" counts as an inserted photo; anything else keeps the screen open.
	 */
	private void AlbumPhotoResponse(SoapObject response) {

		if (Epic411_Constant.getResponse(response, parserMethod).trim()
				.compareTo("1") == 0) {

			Toast.makeText(getApplicationContext(),
					"Photo Inserted successfully!",
					Toast.LENGTH_SHORT).show();
			finish();

		} else
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.", Toast.LENGTH_SHORT)
					.show();

	}

}
