/*
 * Lets the user pick a photo from the camera or the gallery, shows it, and uploads it with a
 * subject and a public/private flag. browse opens a small chooser dialog whose buttons start an
 * activity for a result. onActivityResult puts the chosen picture in the image view, and upload
 * reads the bitmap back from that view, scales it to 200 pixels wide and sends it as Base64 PNG
 * text. Epic411_PhotoMessages.sendFreshMessage chooses whether the upload is sent as a new message
 * or as a thread reply. The server reply comes back through getServerValues to
 * photoUploadResponse.
 */
package com.ralrinia.epic411.ORBBytesHome;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.utilities.Base64;

import java.io.ByteArrayOutputStream;

import org.ksoap2.serialization.SoapObject;

public class Epic411_SendPhotoMessage extends Activity implements View.OnClickListener,OnWebServiceProcessXML {
	
	 private Button upload;
	 private Button browse;
	 private Button back;
	 private Button isPublic;
	 private EditText subject;
	 private ImageView uploadedImage;
	 /**
	  * Filled in onActivityResult, but upload encodes the image view's drawable, not this field.
	  */
	 private Bitmap bmap = null;
	 
	 protected static final int SELECT_PICTURE = 0;
	 protected static final int CAMERA_ACTIVITY = 1; 
	 
	 
	 
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	  setContentView(R.layout.upload_banner);

	  upload=(Button)findViewById(R.id.uploadPic);
	  upload.setOnClickListener(this);
	  
	  browse=(Button)findViewById(R.id.browsePhoto);
	  browse.setOnClickListener(this);
	  
	  back=(Button)findViewById(R.id.homeBack);
	  back.setOnClickListener(this);
	  
	  uploadedImage=(ImageView)findViewById(R.id.uploadedImage);
	  subject = (EditText) findViewById(R.id.discription);
	  
	  isPublic=(Button)findViewById(R.id.private_public);
	  isPublic.setOnClickListener(this);
	  // The button's look follows the shared Epic411_Constant.IsPublicStatus flag, so the choice
	  // carries over between screens.
	  if(Epic411_Constant.IsPublicStatus){
		  isPublic.setBackgroundResource(R.drawable.public_btn);
	  }
	   
	  TextView screenName = (TextView)findViewById(R.id.title);
	  TextView discription = (TextView)findViewById(R.id.photoDiscription);
	}
    
	public void onClick(View display) {
	 if(display==back){
		 finish();
	 }
	 
	 if(display==isPublic){
		  
		 // Toggles the shared flag and the button image together, so they stay in step.
		 if(Epic411_Constant.IsPublicStatus){
			 isPublic.setBackgroundResource(R.drawable.private_btn);
			 Epic411_Constant.IsPublicStatus=false;
		 }
		 else{
			 isPublic.setBackgroundResource(R.drawable.public_btn);
			 Epic411_Constant.IsPublicStatus=true;
		 }
	 }
	 
	 if(display==upload){
		 // Upload goes ahead only when the image view holds a BitmapDrawable with a bitmap;
		 // otherwise it shows a toast and returns.
		 if (!(uploadedImage.getDrawable() instanceof BitmapDrawable)
				 || ((BitmapDrawable)uploadedImage.getDrawable()).getBitmap() == null) {
			 Toast.makeText(getApplicationContext(), "Please select a photo first.", Toast.LENGTH_SHORT).show();
			 return;
		 }
		 final String Image_Path = imageToString(((BitmapDrawable)uploadedImage.getDrawable()).getBitmap());
		 
		 // A new message passes messageId; a thread reply instead passes ThreadId and the method
		 // name stored in threadMethodName.
		 if (Epic411_PhotoMessages.sendFreshMessage) {
			 Epic411_Constant.SendORByteMesssges(0, Epic411_GetStoreType.StoreCatId,
					 Epic411_Constant.Epic411_DeviceId, Image_Path, subject.getText().toString().trim(),Epic411_Constant.Banner,Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
					 Epic411_Constant.getCurrentDate(),Epic411_Constant.ToDeviceId,Epic411_Constant.stringToInt(Epic411_Constant.messageId),
					 Epic411_Constant.IsPublicStatus,this,this);
		 } 
		 else {
			 Epic411_Constant.ThreadConversation(0,Epic411_GetStoreType.StoreCatId,Epic411_Constant.Epic411_DeviceId,Image_Path,
					 subject.getText().toString().trim(),Epic411_Constant.Banner,Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
					 Epic411_Constant.getCurrentDate(),Epic411_Constant.ToDeviceId,Epic411_Constant.stringToInt(Epic411_Constant.ThreadId),
					 Epic411_Constant.IsPublicStatus,Epic411_Constant.threadMethodName,this,this);
		 }
	 }
	  
	 if(display==browse){
	  final Dialog mDialog = new Dialog(this);
	   mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   View layout = getLayoutInflater().inflate(R.layout.alertcamera, null);
	   mDialog.setContentView(layout);
	   mDialog.setTitle("Select an option");
	    
	   Button btnCamera = (Button) layout.findViewById(R.id.btnCamera);
	   Button btnGallery = (Button) layout.findViewById(R.id.btnGallery);
	    
	    
	   btnCamera.setOnClickListener(new View.OnClickListener() {
	    @Override
	     public void onClick(View v) {
	      mDialog.dismiss();
	      Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	      mIntent.putExtra(MediaStore.EXTRA_OUTPUT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()); 
	      // The captured picture comes back in onActivityResult under CAMERA_ACTIVITY.
	      startActivityForResult(mIntent,CAMERA_ACTIVITY);
	      
	     }
	   }
	  );
	    
	   btnGallery.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	      mDialog.dismiss();
	      Intent intent = new Intent();
	      intent.setType("image/*");
	      intent.setAction(Intent.ACTION_GET_CONTENT);
	      startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
	    }
	   }
	  );
	     
	    // Swallow the search key while the picker dialog is open
	    mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	      @Override  
	          public boolean onKey(DialogInterface dialog, int keyCode,  
	                  KeyEvent event) {  
	        // Returning true consumes the key; every other key returns false and is handled as
	        // usual.
	        boolean flag = false;  
	        switch (keyCode) {  
	             case KeyEvent.KEYCODE_SEARCH:  
	                      flag = true;  
	                      break;  
	                   
	              }  
	                  return flag;  
	         }  
	     });  
	    mDialog.show();
	   }
	}
	

	        public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only RESULT_OK is handled, so a cancelled pick leaves the current image unchanged.
	        if (resultCode == RESULT_OK) {
	        if (requestCode == SELECT_PICTURE) {
	         Uri selectedImageUri = data.getData();
	 
	         // The view shows the full picked image, while bmap gets a separately decoded, smaller
	         // copy.
	         uploadedImage.setImageURI(selectedImageUri);
	 
	         BitmapFactory.Options opts = new BitmapFactory.Options();
	         // A sample size of 2 halves each side, so a 2000x1500 file decodes to 1000x750.
	         opts.inSampleSize = 2;
	         bmap = BitmapFactory.decodeFile(getPath(selectedImageUri), opts);
	         // decodeFile returns null when the path is null or the file cannot be decoded, so the
	         // resize is skipped in that case.
	         if (bmap != null)
	         bmap = resizeImage(bmap, 120, 100);

	         } 
	        else if (requestCode == CAMERA_ACTIVITY) {
	              // The camera result's "data" extra holds a small bitmap, which is shown
	              // directly.
	              bmap = (Bitmap) data.getExtras().get("data");
	              uploadedImage.setImageBitmap(bmap);

	              Uri selectedImageUri = data.getData();
	              // If the result also carries a URI that maps to a file path, that file is
	              // deleted through deleteAudioFile.
	              if (selectedImageUri != null && getPath(selectedImageUri) != null)
	              Epic411_Constant.deleteAudioFile(getPath(selectedImageUri));
	          }
	        
	       } 
	     }
	      
	       /**
	        * Keeps the aspect ratio at a width of 200 using integer maths: an 800x600 bitmap gives
	        * a height of 200*600/800 = 150. PNG is lossless, so the quality value 100 has no
	        * effect, and the bytes are returned Base64-encoded.
	        */
	       public String imageToString(Bitmap bitmapImage) {
	        int ht = bitmapImage.getHeight();
	        int wd = bitmapImage.getWidth();
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        int targetWidth = 200;
	        int targetHeight = 200*ht/wd;
	         Bitmap mBitmap;
	         mBitmap=resizeImage(bitmapImage, targetWidth, targetHeight);
	         mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
	         byte[] array = bos.toByteArray();
	         return new String(Base64.encodeBytes(array));

	      }

          /**
           * Scales each axis on its own, so the aspect ratio can change: 1000x750 to 120x100 uses
           * 0.12 across and about 0.133 down. The last argument turns on filtering while scaling.
           */
          public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
	       int width = bitmap.getWidth();
	       int height = bitmap.getHeight();
	       int targetWidth = newWidth;
	       int targetHeight = newHeight;
	       float scaleWidth = (float)targetWidth/width;
	       float scaleHeight = (float)targetHeight/height;
	       Matrix matrix = new Matrix();
	       matrix.postScale(scaleWidth, scaleHeight);
	       Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
	       return resizedBitmap;
	     }
	   
	    /**
	     * Finds a content URI's file path through the media DATA column. It returns null when the
	     * query gives no cursor, the column is missing or there are no rows.
	     */
	    public String getPath(Uri uri) {
	    	String[] projection = {MediaStore.Images.Media.DATA};
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        if (cursor == null)
	        	return null;
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        if (column_index < 0 || !cursor.moveToFirst())
	        	return null;
	        return cursor.getString(column_index);
	    }
	    
		@Override
		public void getServerValues(SoapObject result, int requestCode,
				boolean flag) {
			photoUploadResponse(result);
		}

		@Override
		public void setServerError(int requestCode, String errorMsg) {}
		
		private void photoUploadResponse(SoapObject result){
			// The reply is read under the key stored in parserRequest. Only "1", after trimming,
			// counts as success and closes the screen; any other value shows a server error.
			String responseValue=Epic411_Constant.getResponse(result,Epic411_Constant.parserRequest);
			if(responseValue.trim().compareTo("1")==0){
				Toast.makeText(getApplicationContext(), "Message Sent Successfully!", Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();
			} 
		}
}
