/*
 * Shows a profile read from a SOAP service: the user's own, or, when
 * Epic411_Constant.profileUserCheck is set, the one for Epic411_Constant.ToDeviceId, which is
 * shown read-only. The profile values live in static fields of Epic411_Constant that other screens
 * share. onCreate starts the GetProfile request through AddEditProfile and shows whatever is
 * already cached via setData. The reply arrives in getServerValues, which hands it to
 * getProfileInfo to clear the cache, refill it with plain or decrypted values and start the photo
 * download; setData then copies the new values into the views. The buttons switch to the edit,
 * about and album screens.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.encryption;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Epic411_ProfileView extends Activity implements OnClickListener,OnWebServiceProcessXML
{
	private Button home,del,info,about,photo,addNewPic;
	private Button save;
	private TextView passsion,other_one,otner_two,other_thr;
	private TextView profileName,age,Height,weight,city_born,dateOfBirth,ownedBy,createdBy,title;
	private TextView bodySpinner,eyeSpinner,hairSpinner,eduSpinner,ethSpinner,relSpinner,proSpinner,petSpinner,sexSpinner;
	private TextView relationSpinner,childSpinner,bestSpinner,livingSpinner,turnSpinner,wantChildSpinner,weight_kg;
	private TextView seekAgeSpiner,seekRelSpinner,BloodSpinner;
	private ImageView profilePic;

	public static String deviceId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_profile);
		profilePic=(ImageView)findViewById(R.id.image);
		save=(Button)findViewById(R.id.save);
		save.setOnClickListener(this);
		home=(Button)findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		
		try
		{
			// The request is sent only when checkInternetConnection reports a connection;
			// otherwise the screen shows only the cached values from setData. Any exception here
			// is dropped silently.
			if(Epic411_Constant.checkInternetConnection(getApplicationContext()))
	    	{
				if(Epic411_Constant.profileUserCheck)
				{
					// Another user's profile is read-only, so the save button, which opens
					// Epic411_ProfileEdit, is hidden.
					AddEditProfile(Epic411_Constant.ToDeviceId);
					save.setVisibility(View.GONE);
				}
				else
				{
					AddEditProfile(Epic411_Constant.Epic411_DeviceId);
				}
	    	}
		}catch(Exception e){}
		title=(TextView)findViewById(R.id.title);	
		profileName=(TextView)findViewById(R.id.profile_name);
		age=(TextView)findViewById(R.id.age);
		Height=(TextView)findViewById(R.id.height);
		weight=(TextView)findViewById(R.id.weightLbs);
		weight_kg=(TextView)findViewById(R.id.weight);
		// The kilogram weight view is hidden; setData fills only the weightLbs view.
		weight_kg.setVisibility(View.GONE);
		passsion=(TextView)findViewById(R.id.passion);
		other_one=(TextView)findViewById(R.id.other1);
		otner_two=(TextView)findViewById(R.id.other2);
		other_thr=(TextView)findViewById(R.id.other3);
		city_born=(TextView)findViewById(R.id.cityBorn);
		ownedBy=(TextView)findViewById(R.id.ownedBy);
		createdBy=(TextView)findViewById(R.id.CreatedBy);
		dateOfBirth=(TextView)findViewById(R.id.dob);
		sexSpinner=(TextView)findViewById(R.id.sex);
		// "false" maps to Female and any other value, including an empty one, maps to Male.
		if(Epic411_Constant.gender.trim().compareTo("false")==0)
			{
			sexSpinner.setText("Female");
			}
			else
			{
				sexSpinner.setText("Male");
			}
		
		BloodSpinner=(TextView)findViewById(R.id.bloodType);
		bodySpinner=(TextView)findViewById(R.id.bodyType);
		eyeSpinner=(TextView)findViewById(R.id.EyeColor);
		hairSpinner=(TextView)findViewById(R.id.hairColor);
		eduSpinner=(TextView)findViewById(R.id.eduLevel);
		ethSpinner=(TextView)findViewById(R.id.Ethn);
		relSpinner=(TextView)findViewById(R.id.Religion);
		proSpinner=(TextView)findViewById(R.id.Profession);
		petSpinner=(TextView)findViewById(R.id.pets);
		relationSpinner=(TextView)findViewById(R.id.relStatus);
		childSpinner=(TextView)findViewById(R.id.child);
		bestSpinner=(TextView)findViewById(R.id.bestFeature);
		livingSpinner=(TextView)findViewById(R.id.living);
		turnSpinner=(TextView)findViewById(R.id.turnOn);
		wantChildSpinner=(TextView)findViewById(R.id.wantChild);
		seekAgeSpiner=(TextView)findViewById(R.id.SeekAge);
		seekRelSpinner=(TextView)findViewById(R.id.SeekingRel);
		
		about=(Button)findViewById(R.id.about_Tag);
		about.setOnClickListener(this);
		info=(Button)findViewById(R.id.info_Tag);
		photo=(Button)findViewById(R.id.phot_tag);
		photo.setOnClickListener(this);
		
		// Shows the cached values at once; getServerValues calls setData again after the server
		// reply has been stored.
		setData();
		
	}
	
	//======================= setting profile data ===================
	private void setData()
	{
		// The fields are set in two try blocks, so an exception in the first group (such as a null
		// cached string reaching trim) is logged without skipping the second group.
		try
		{
			profileName.setText(Epic411_Constant.profileName);
			// The title takes the profile name only when it is non-blank; otherwise it keeps its
			// layout text.
			if(Epic411_Constant.profileName.trim().length()>0)
			{title.setText(Epic411_Constant.profileName);}
			age.setText(Epic411_Constant.age);
			Height.setText(Epic411_Constant.Height);
			weight.setText(Epic411_Constant.weight);
			passsion.setText(Epic411_Constant.passsion);
			other_one.setText(Epic411_Constant.other_one);
			otner_two.setText(Epic411_Constant.otner_two);
			other_thr.setText(Epic411_Constant.other_thr);
			city_born.setText(Epic411_Constant.city_born);
			createdBy.setText(Epic411_Constant.createdBy);
			ownedBy.setText(Epic411_Constant.ownedBy);
			dateOfBirth.setText(Epic411_Constant.dateOfBirth);
			// Repeats the gender mapping from onCreate so that a gender from a fresh server reply
			// is shown too.
			sexSpinner.setText(Epic411_Constant.gender.trim().compareTo("false")==0?"Female":"Male");
		}catch(Exception e){Log.e("Exception age ==== ", e.toString());}
			try
			{
				
				bodySpinner.setText(Epic411_Constant.bodyChoice);
				eyeSpinner.setText(Epic411_Constant.eyeChoice);
				hairSpinner.setText(Epic411_Constant.hairChoice);
				eduSpinner.setText(Epic411_Constant.eduChoice);
				ethSpinner.setText(Epic411_Constant.ethChoice);
				relSpinner.setText(Epic411_Constant.relChoice);
				proSpinner.setText(Epic411_Constant.proChoice);
				petSpinner.setText(Epic411_Constant.petChoice);
				relationSpinner.setText(Epic411_Constant.relationChoice);
				
				childSpinner.setText(Epic411_Constant.childChoice);
				bestSpinner.setText(Epic411_Constant.bestChoice);
				livingSpinner.setText(Epic411_Constant.livingChoice);
				turnSpinner.setText(Epic411_Constant.turnChoice);
				wantChildSpinner.setText(Epic411_Constant.wantChildren);
				BloodSpinner.setText(Epic411_Constant.BloodChoice);
				
				seekAgeSpiner.setText(Epic411_Constant.seekAgeChoice);
				seekRelSpinner.setText(Epic411_Constant.seekRelChoice);
			}catch(Exception e){ Log.e("exception ==============", e.toString());}	
	}
	
	@Override
	public void onClick(View v) {
		// Separate ifs, but only the clicked view matches. Each branch except home on the own
		// profile opens another screen and then closes this one.
		if(v==save)
		{
			startActivity(new Intent(Epic411_ProfileView.this, Epic411_ProfileEdit.class));
			finish();
		}
		if(v==about)
		{
			startActivity(new Intent(Epic411_ProfileView.this, Epic411_AboutUser.class));
			finish();
		}
		if(v==home)
		{
			// When another user's profile is shown, home opens Epic411_TextMessages before
			// closing; for the own profile it only closes.
			if(Epic411_Constant.profileUserCheck)
			{
				startActivity(new Intent(Epic411_ProfileView.this, Epic411_TextMessages.class));
			}
			finish();
		}
		if(v==photo)
		{
			startActivity(new Intent(Epic411_ProfileView.this, Epic411_AlbumList.class));
			finish();
		}
	}
	
	//============ requesting the profile from the server ============
	private void AddEditProfile(String deviceId)
	{
	   // Parallel name/value lists carrying the single DeviceId parameter; index i of name pairs
	   // with index i of value.
	   ArrayList<String> name = new ArrayList<String>();
	   ArrayList<String> value = new ArrayList<String>();
	   try
	   {
		name.add("DeviceId");
		
		// String.valueOf turns a null id into the text "null" instead of throwing.
		value.add(String.valueOf(deviceId));
	   }
	   catch(Exception e)
	   {
		e.printStackTrace();
	   }
	   // The GetProfile method name matches the GetProfileResult property that getProfileInfo
	   // reads.
	   WebServiceAsyncXML toServer = new WebServiceAsyncXML(Epic411_ProfileView.this,"GetProfile",name,value,this,true);
	   toServer.execute(new Void[0]);
	}

	@Override
	public void getServerValues(SoapObject response, int what, boolean received) {
		
		// Order matters: getProfileInfo must update the static cache before setData copies it into
		// the views.
		getProfileInfo(response);
		setData();
	}

	@Override
	public void setServerError(int what, String error) {
		
	}
	
	
	
	
	//============ resetting the cached profile values ============
	private void clearData()
	{
		// Resets every cached field so that a property missing from a new reply cannot keep a
		// previous profile's value. PhotoURL gets a non-empty default rather than an empty string,
		// so a download is still attempted when the reply has no Photo_ID.
		Epic411_Constant.city_born ="";
		Epic411_Constant.dateOfBirth="";
		Epic411_Constant.gender="";
		Epic411_Constant.PhotoURL = "http://www.photos.example";
		Epic411_Constant.turnChoice="";
		Epic411_Constant.profileName="";
		Epic411_Constant.age="";
		Epic411_Constant.bestChoice="";
		Epic411_Constant.bodyChoice = "";
		Epic411_Constant.createdBy = "";
		Epic411_Constant.eduChoice = "";
		Epic411_Constant.ethChoice = "";
		Epic411_Constant.eyeChoice = "";
		Epic411_Constant.hairChoice = "";
		Epic411_Constant.Height ="";
		Epic411_Constant.livingChoice = "";
		Epic411_Constant.childChoice = "";
		Epic411_Constant.other_one = "";
		Epic411_Constant.otner_two = "";
		Epic411_Constant.other_thr ="";
		Epic411_Constant.ownedBy = "";
		Epic411_Constant.passsion = "";
		Epic411_Constant.petChoice = "";
		Epic411_Constant.proChoice = "";
		Epic411_Constant.relationChoice = "";
		Epic411_Constant.relChoice = "";
		Epic411_Constant.seekRelChoice = "";
		Epic411_Constant.seekAgeChoice ="";
		Epic411_Constant.wantChildren ="";
		Epic411_Constant.weight = "";
		Epic411_Constant.BloodChoice = "";
	}
	
//==============================================================================================================================
	public void getProfileInfo(SoapObject result)
	{
		try
		{
			// Clearing comes first. If anything below throws, the outer catch leaves the cache
			// with the values stored up to that point and the rest empty.
			clearData();
	  	
				// Each property is copied only when present. DOB, Gender, Photo_ID, age, height
				// and weight are stored as received; every other field is passed through
				// encryption.decryptString.
				SoapObject resultObject = (SoapObject) result.getProperty("GetProfileResult");
				if(resultObject.getProperty("City_Born")!=null)
				{
					Epic411_Constant.city_born = encryption.decryptString(resultObject.getProperty("City_Born").toString());
				}
				if(resultObject.getProperty("DOB")!=null)
				{
					Epic411_Constant.dateOfBirth = resultObject.getProperty("DOB").toString();
				}
				if(resultObject.getProperty("Gender")!=null)
				{
					Epic411_Constant.gender = resultObject.getProperty("Gender").toString();
				}
				if(resultObject.getProperty("Photo_ID")!=null)
				{
					Epic411_Constant.PhotoURL = resultObject.getProperty("Photo_ID").toString();
					// Removes every pair of adjacent single quotes from the photo address, so
					// ''abc'' becomes abc.
					Epic411_Constant.PhotoURL = Epic411_Constant.PhotoURL.replaceAll("''", "");
				}
				
				if(resultObject.getProperty("Turn_on")!=null)
				{
					Epic411_Constant.turnChoice =encryption.decryptString( resultObject.getProperty("Turn_on").toString());
				}
				
				if(resultObject.getProperty("UProfileName")!=null)
				{
					Epic411_Constant.profileName = encryption.decryptString(resultObject.getProperty("UProfileName").toString());
				}
					
				if(resultObject.getProperty("age")!=null)
				{
					Epic411_Constant.age = resultObject.getProperty("age").toString();
				}
				if(resultObject.getProperty("bestfeature")!=null)
				{
					Epic411_Constant.bestChoice = encryption.decryptString(resultObject.getProperty("bestfeature").toString());
				}
				if(resultObject.getProperty("blood_type")!=null)
				{
					Epic411_Constant.BloodChoice = encryption.decryptString(resultObject.getProperty("blood_type").toString());
				}
				if(resultObject.getProperty("body_type")!=null)
				{
					Epic411_Constant.bodyChoice = encryption.decryptString(resultObject.getProperty("body_type").toString());
				}
				if(resultObject.getProperty("created_by")!=null)
				{
					Epic411_Constant.createdBy = encryption.decryptString(resultObject.getProperty("created_by").toString());
				}
				if(resultObject.getProperty("education_level")!=null)
				{
					Epic411_Constant.eduChoice = encryption.decryptString(resultObject.getProperty("education_level").toString());
				}
				if(resultObject.getProperty("ethnicity")!=null)
				{
					Epic411_Constant.ethChoice = encryption.decryptString(resultObject.getProperty("ethnicity").toString());
				}
				if(resultObject.getProperty("eye_color")!=null)
				{
					Epic411_Constant.eyeChoice = encryption.decryptString(resultObject.getProperty("eye_color").toString());
				}
				if(resultObject.getProperty("haircolor")!=null)
				{
					Epic411_Constant.hairChoice = encryption.decryptString(resultObject.getProperty("haircolor").toString());
				}
					
				if(resultObject.getProperty("height")!=null)
				{
					Epic411_Constant.Height = resultObject.getProperty("height").toString();
				}
				if(resultObject.getProperty("living")!=null)
				{
					Epic411_Constant.livingChoice =encryption.decryptString(resultObject.getProperty("living").toString());
				}
				
				if(resultObject.getProperty("number_of_children")!=null)
				{
					Epic411_Constant.childChoice = encryption.decryptString(resultObject.getProperty("number_of_children").toString());
				}
				
				if(resultObject.getProperty("other1")!=null)
				{
					Epic411_Constant.other_one =encryption.decryptString(resultObject.getProperty("other1").toString());
				}
				if(resultObject.getProperty("other2")!=null)
				{
					Epic411_Constant.otner_two = encryption.decryptString(resultObject.getProperty("other2").toString());
				}
				if(resultObject.getProperty("other3")!=null)
				{
					Epic411_Constant.other_thr =encryption.decryptString( resultObject.getProperty("other3").toString());
				}
					
				if(resultObject.getProperty("owned_by")!=null)
				{
					Epic411_Constant.ownedBy = encryption.decryptString(resultObject.getProperty("owned_by").toString());
				}
				
				if(resultObject.getProperty("passion")!=null)
				{
					Epic411_Constant.passsion = encryption.decryptString(resultObject.getProperty("passion").toString());
				}
				if(resultObject.getProperty("pets")!=null)
				{
					Epic411_Constant.petChoice = encryption.decryptString(resultObject.getProperty("pets").toString());
				}
				if(resultObject.getProperty("profession")!=null)
				{
					Epic411_Constant.proChoice = encryption.decryptString(resultObject.getProperty("profession").toString());
				}
					
				if(resultObject.getProperty("relationship_status")!=null)
				{
					Epic411_Constant.relationChoice = encryption.decryptString(resultObject.getProperty("relationship_status").toString());
				}
				
				if(resultObject.getProperty("religion")!=null)
				{
					Epic411_Constant.relChoice = encryption.decryptString(resultObject.getProperty("religion").toString());
				}
					
				if(resultObject.getProperty("seekin_relationship_type")!=null)
				{
					Epic411_Constant.seekRelChoice =encryption.decryptString(resultObject.getProperty("seekin_relationship_type").toString());
				}
				
				if(resultObject.getProperty("seeking_ages")!=null)
				{
					Epic411_Constant.seekAgeChoice = encryption.decryptString(resultObject.getProperty("seeking_ages").toString());
				}
				
				if(resultObject.getProperty("want_children")!=null)
				{
					Epic411_Constant.wantChildren = encryption.decryptString(resultObject.getProperty("want_children").toString());
				}
					
				if(resultObject.getProperty("weight")!=null)
				{
					Epic411_Constant.weight = resultObject.getProperty("weight").toString();
				}
				
					
					
				try
				{
				Log.e("URL ===" , Epic411_Constant.PhotoURL.trim());
				// Because clearData leaves a default address, the download is skipped only when
				// Photo_ID arrives blank or made only of quote pairs, which the replace above
				// reduces to an empty string.
				if(Epic411_Constant.PhotoURL.trim().length()>0)
				  {
					  	new DownloadImageTask(profilePic).execute(Epic411_Constant.PhotoURL.trim());
				  }
				}
				catch(Exception e)
				{
					// If starting the download throws, the default picture is shown instead.
					profilePic.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.default_pic)).getBitmap());
				}
				// Keeps the part before the first 'T', so 1990-05-01T00:00:00 becomes 1990-05-01.
				// With no 'T', indexOf gives -1 and substring throws; the outer catch then leaves
				// the full value, since this is the last assignment.
				Epic411_Constant.dateOfBirth = Epic411_Constant.dateOfBirth.substring(0, Epic411_Constant.dateOfBirth.indexOf('T'));
				Epic411_Constant.dateOfBirth.replaceAll("-", "'/'");
				
			
		}catch(Exception e){}
	}
			//===========download image=================================================================================================
		public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		    /**
		     * The target view is touched only in onPostExecute, which AsyncTask runs on the main
		     * thread.
		     */
		    ImageView bmImage;

		    public DownloadImageTask(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

		    /**
		     * Runs off the main thread and uses only the first URL. The result starts as the
		     * default picture, so that picture is returned if opening or reading the address
		     * throws.
		     */
		    protected Bitmap doInBackground(String... urls) {
		        String urldisplay = urls[0];
		        Log.e("URL === ", urldisplay);
		        Bitmap picture = ((BitmapDrawable)getResources().getDrawable(R.drawable.default_pic)).getBitmap();
		        InputStream in = null;
		        try {
		            in = new URL(urldisplay).openStream();
		            picture = BitmapFactory.decodeStream(in);
		        } catch (Exception e) {
		            Log.e("Error", e.getMessage());
		            e.printStackTrace();
		        } finally {
		            // The stream is closed whether or not decoding succeeded, and a failure to
		            // close is ignored.
		            if (in != null) {
		                try { in.close(); } catch (Exception e) {}
		            }
		        }
		        return picture;
		    }

		    protected void onPostExecute(Bitmap result) {
		        bmImage.setImageBitmap(result);
		    }
		}
}
