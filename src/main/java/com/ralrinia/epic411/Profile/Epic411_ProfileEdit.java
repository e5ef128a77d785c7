/*
 * Lets the user edit a personal profile and send it to a web service. onCreate fills the text
 * fields and spinners from the static fields of Epic411_Constant, selecting each spinner entry by
 * exact string match against its option array, and starts a background download of the stored
 * photo. The picture can be replaced from the camera or the gallery through onActivityResult. Save
 * in onClick checks the name and age, encodes the shown picture with imageToString, and passes
 * every value to AddEditProfile. AddEditProfile runs an asynchronous SOAP call whose result comes
 * back in getServerValues. The date of birth lives only as "year-month-day" text on the mDoB
 * button, which the date picker and getDOBPatteren both parse.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.encryption;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Listens to its own buttons and is also the callback target of the save request, which answers
 * through getServerValues or setServerError.
 */
public class Epic411_ProfileEdit extends Activity implements OnClickListener, OnWebServiceProcessXML
{
	/**
	 * Request code for the gallery chooser; onActivityResult uses it and CAMERA_ACTIVITY (1) to
	 * tell the two picture sources apart.
	 */
	protected static final int SELECT_PICTURE = 0;
	private Spinner relationSpinner, eduSpinner,proSpinner, ethSpinner,relSpinner, petSpinner;
	private EditText city_born,age,Height,weight,weight_kg,other_one,otner_two,other_thr,passsion,ownedBy,createdBy;
	private EditText profileName;
	private Button mDoB;
	/**
	 * Position 0 is saved as gender "true" and position 1 as "false", and onCreate maps a stored
	 * "false" back to position 1, so the order of this array is part of the stored data.
	 */
	public static String[] sex = { "Male", "Female"};
	/**
	 * Each option string is both shown and sent as the value; onCreate restores a selection with
	 * ArrayAdapter.getPosition, so renaming or reordering an entry stops stored values from
	 * matching it (getPosition gives -1 for a missing string).
	 */
	public static String[] BloodType = { "No Answer", "Yes", "No", "SomeTime","Tring to quit" };
	public static String[] bodyType = {"No Answer", "Slim", "Athletic","About Average", "Few Extra pounds", "Large" };
	public static String[] eyeColor = {"No Answer", "Amber", "Blue", "Brown","Gray", "Green", "Hazel", "Red and violet" };
	public static String[] hairColor = {"No Answer", "Brown", "Black", "Blonde","Auburn", "Chestnut", "Red", "Gray and white" };
	public static String[] educationLevel = {"No Answer", "Elementary","High School", "Some College", "Associates Degree","Bachelor Degree", "Master's Degree", "Ph.D","Post Doctoral" };
	public static String[] ethnicity = {"No Answer", "African american","Asian", "Caucasian", "East Indian","Hispanic/latino", "Middle Eastern", "Native American","Pacific islander", "Multi-Ethnic", "Other" };
	public static String[] religion = {"No Answer", "Agnostic","Atheist", "Buddhist", "Christian","Hindu", "Jewish", "Muslim", "Sikh","Spiritual but not Religious","Religious humanism", "Other" };
	public static String[] Pet = { "No Answer", "I have my Pet(s)","I like then at the zoos", "I like pets","I don't like pets" };
	public static String[] relStatus = { "No Answer", "Single",
		"In a Relationship", "Engaged", "Married",
		"It's complicated", "In an open Relationship",
		"Widowed", "Separated", "Divorced" };
	public static String[] profession = { "No Answer", "Accountant",
		"Actuaries", "Advocates", "Architects", "Archivists",
		"Business", "Pilots", "Audiologists", "Chefs",
		"Dentists", "Diplomats", "Doctors", "Engineers",
		"Financial analysts", "Journalists", "Lawyers",
		"Military Officers", "Optometrists", "Nurses",
		"Pharmacists", "Philosophers", "Physicians", "Professor",
		"Psychologists", "Scientists", "Social Workers",
		"Speech Language Pathologists", "Surgeons", "Teachers",
		"Veterinarians", "Other" };
	public static String[] wantChild = { "No Answer", "Yes", "No" };
	public static String[] seekRel = { "No Answer", "Alone", "Single","Open Minded" };
	public static String[] seekAge = { "No Answer", "18-20", "20-30", "30-40","40-50", "50-60", "60-70" };
	public static String[] bestFeaturs = { "No Answer", "Eye", "Hair", "Lips","Neck", "Arms", "Hands", "Chest", "Belly Button", "Butt","Legs", "Calves", "Feet", "Not on the list" };
	public static String[] living = { "No Answer", "Alone", "With Roommates","With Partner", "With Pets", "With Kids", "With Parents","Friends Visit Often", "Party Every Night" };
	public static String[] TurnOn = { "No Answer", "Assertiveness","Body Piercings", "Candlelight", "Dancing","Displays Of Affection", "Erotica", "Flirting","Intelligence", "Long Hair", "Power", "Sarcasm","Skinny Dipping", "Tattoos", "Thrills", "Thunderstorms","Wealth" };
	public static String[] childrenChoice = { "No Answer", "None","Yes - At home full time", "Yes - At home part time","Yes- Not at home" };
	private Spinner sexSpinner;
	private Spinner childSpinner;
	private Spinner bestSpinner;
	private Spinner livingSpinner;
	private Spinner turnSpinner;
	private Spinner wantChildSpinner;
	private Spinner seekAgeSpiner;
	private Spinner seekRelSpinner;
	private Spinner BloodSpinner;
	private Spinner bodySpinner;
	private Spinner eyeSpinner;
	private Spinner hairSpinner;

	private ProgressDialog progressDialog;
	private Button home;
	protected static final int CAMERA_ACTIVITY = 1;
	public static String profilName = "Album";
	private Button addNewPic;
	private ImageView profilePic;
	private Button del;
	private Button save;
	private Button about;
	private Button info;
	private Button photo;
	/**
	 * Last bitmap decoded from the gallery, after resizing; it is set to null when decoding
	 * through the content stream fails.
	 */
	private Bitmap bmap;
	/**
	 * Becomes true when the camera or gallery supplies a picture, and false on a cancelled result
	 * or an unknown request code.
	 */
	private boolean isImageUpdate=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window flags are set before setContentView so the layout is built in full-screen
		// mode.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.profile);
		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		addNewPic = (Button) findViewById(R.id.choose_pic);
		addNewPic.setOnClickListener(this);
		del = (Button) findViewById(R.id.del_pic);
		del.setOnClickListener(this);
		del.setVisibility(View.GONE);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		profilePic = (ImageView) findViewById(R.id.image);
		// A default bitmap is shown first. Save casts the view's drawable to BitmapDrawable, so
		// the view must always hold a bitmap, even before the download finishes.
		profilePic.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_pic)).getBitmap());
		try {

			// A download starts only for a non-blank photo address; the task posts its bitmap to
			// the view later, replacing this default.
			if(Epic411_Constant.PhotoURL.trim().length() > 0) {
				new DownloadImageTask((ImageView) profilePic).execute(Epic411_Constant.PhotoURL.trim());
			}
		} catch (Exception e) {
			// This catches failures while starting the task, such as a null PhotoURL at trim.
			// Errors during the download itself are handled inside DownloadImageTask.
			profilePic.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.default_pic)).getBitmap());
		}

		
		
		profileName = (EditText) findViewById(R.id.profile_name);

		age = (EditText) findViewById(R.id.age);

		Height = (EditText) findViewById(R.id.height);


		weight = (EditText) findViewById(R.id.weightLbs);

		passsion = (EditText) findViewById(R.id.passion);

		other_one = (EditText) findViewById(R.id.other1);

		otner_two = (EditText) findViewById(R.id.other2);

		other_thr = (EditText) findViewById(R.id.other3);

		city_born = (EditText) findViewById(R.id.cityBorn);

		ownedBy = (EditText) findViewById(R.id.ownedBy);

		createdBy = (EditText) findViewById(R.id.CreatedBy);

		mDoB = (Button) findViewById(R.id.dob);

		try
		{
			// The stored values are copied in order inside one try, so an exception here (a null
			// profileName fails at trim) skips every later assignment in the block and is only
			// logged.
			profileName.setText(Epic411_Constant.profileName);
			TextView title=(TextView)findViewById(R.id.title);
			// The title keeps its layout text unless a non-blank profile name is stored.
			if(Epic411_Constant.profileName.trim().length() > 0 ) {
				title.setText(Epic411_Constant.profileName);
			}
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

			mDoB.setText(Epic411_Constant.dateOfBirth);
		} catch (Exception e) {
			Log.e("Exception age ==== ", e.toString());
		}

		// Each spinner gets an ArrayAdapter over its static array with the shared item layout; the
		// stored selections are applied near the end of onCreate, once every adapter exists.
		sexSpinner = (Spinner) findViewById(R.id.sex);
		ArrayAdapter<String> idArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				sex);
		sexSpinner.setAdapter(idArrayAdapter);
		// Any stored value other than exactly "false" after trimming, including an empty one,
		// selects Male.
		if(Epic411_Constant.gender.trim().compareTo("false") == 0) {
			sexSpinner.setSelection(1);
		}
		else {
			sexSpinner.setSelection(0);
		}

		BloodSpinner = (Spinner) findViewById(R.id.bloodType);
		ArrayAdapter<String> bloodAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				BloodType);
		BloodSpinner.setAdapter(bloodAdapter);

		bodySpinner = (Spinner) findViewById(R.id.bodyType);
		ArrayAdapter<String> bodyAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				bodyType);
		bodySpinner.setAdapter(bodyAdapter);

		eyeSpinner = (Spinner) findViewById(R.id.EyeColor);
		ArrayAdapter<String> eyeAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				eyeColor);
		eyeSpinner.setAdapter(eyeAdapter);

		hairSpinner = (Spinner) findViewById(R.id.hairColor);
		ArrayAdapter<String> hairAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				hairColor);
		hairSpinner.setAdapter(hairAdapter);

		eduSpinner = (Spinner) findViewById(R.id.eduLevel);
		ArrayAdapter<String> eduAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				educationLevel);
		eduSpinner.setAdapter(eduAdapter);

		ethSpinner = (Spinner) findViewById(R.id.Ethn);
		ArrayAdapter<String> ethAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				ethnicity);
		ethSpinner.setAdapter(ethAdapter);

		relSpinner = (Spinner) findViewById(R.id.Religion);
		ArrayAdapter<String> relAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				religion);
		relSpinner.setAdapter(relAdapter);
		
		proSpinner = (Spinner) findViewById(R.id.Profession);
		ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				profession);
		proSpinner.setAdapter(proAdapter);

		petSpinner = (Spinner) findViewById(R.id.pets);
		ArrayAdapter<String> petAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				Pet);
		petSpinner.setAdapter(petAdapter);

		relationSpinner = (Spinner) findViewById(R.id.relStatus);
		ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				relStatus);
		relationSpinner.setAdapter(relationAdapter);

		childSpinner = (Spinner) findViewById(R.id.child);
		ArrayAdapter<String> childAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				childrenChoice);
		childSpinner.setAdapter(childAdapter);

		bestSpinner = (Spinner) findViewById(R.id.bestFeature);
		ArrayAdapter<String> bestAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				bestFeaturs);
		bestSpinner.setAdapter(bestAdapter);

		livingSpinner = (Spinner) findViewById(R.id.living);
		ArrayAdapter<String> livAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				living);
		livingSpinner.setAdapter(livAdapter);

		turnSpinner = (Spinner) findViewById(R.id.turnOn);
		ArrayAdapter<String> turnAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				TurnOn);
		turnSpinner.setAdapter(turnAdapter);

		wantChildSpinner = (Spinner) findViewById(R.id.wantChild);
		ArrayAdapter<String> wantChildAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				wantChild);
		wantChildSpinner.setAdapter(wantChildAdapter);

		seekAgeSpiner = (Spinner) findViewById(R.id.SeekAge);
		ArrayAdapter<String> seekAgeAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				seekAge);
		seekAgeSpiner.setAdapter(seekAgeAdapter);

		seekRelSpinner = (Spinner) findViewById(R.id.SeekingRel);
		ArrayAdapter<String> seekRElAdapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style,
				seekRel);
		seekRelSpinner.setAdapter(seekRElAdapter);


		

		// Opens a date picker that starts on the current date of birth when one is set, and
		// otherwise on today.
		mDoB.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Process to get Current Date
				final Calendar c = Calendar.getInstance();
				int cyear,cmonth,cday;
				// The layout text "date of birth" or an empty label means no date has been chosen
				// yet.
				if(!mDoB.getText().toString().equals("date of birth") && !mDoB.getText().toString().equals("")) {
					try {
						// Same split as getDOBPatteren, the month made 0-based. Any parse failure
						// opens the picker on today.
						cyear = Integer.parseInt(mDoB.getText().toString().split("-")[0]);
						cmonth = Integer.parseInt(mDoB.getText().toString().split("-")[1])-1;
						cday = Integer.parseInt(mDoB.getText().toString().split("-")[2]);
					}
					catch(Exception e) {
						// A malformed label, such as one with fewer than three dash-separated
						// numbers, falls back to today rather than failing the click.
						cyear=c.get(Calendar.YEAR);
						cmonth=c.get(Calendar.MONTH);
						cday=c.get(Calendar.DAY_OF_MONTH);
					}
				}
				else {
					cyear=c.get(Calendar.YEAR);
					cmonth=c.get(Calendar.MONTH);
					cday=c.get(Calendar.DAY_OF_MONTH);
				}
				// Launch Date Picker Dialog

				DatePickerDialog mDatePickerDialog = new DatePickerDialog(
						Epic411_ProfileEdit.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// The text is stored without zero padding (the 3rd of the 7th
								// month becomes "Y-7-3"); the +1 turns the picker's 0-based month
								// into a calendar month, and the parsers above and in
								// getDOBPatteren subtract it again.
								String date_selected = String.valueOf(year)+"-"+String.valueOf(monthOfYear + 1) +"-"+String.valueOf(dayOfMonth);

								Calendar ca1 = Calendar.getInstance();
								Calendar ca2 = Calendar.getInstance();
								// ca1 holds today's date and ca2 the chosen one; both come from
								// getInstance, so each keeps the current time of day.
								ca1.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
								ca2.set(year, monthOfYear, dayOfMonth);

								// A chosen date later than today shows a toast and changes
								// nothing; an earlier date updates both the age field and the
								// label.
								if(!ca2.equals(ca1) && !ca2.before(ca1))
									Toast.makeText(getApplicationContext(), "Invalid date of birth.",Toast.LENGTH_LONG).show();
								else
								{
									// The age field is filled from the picked date, so the user
									// does not have to type it.
									age.setText(getAge(ca1, ca2));
									mDoB.setText((date_selected));
								}
							}
						}, cyear, cmonth, cday);
				mDatePickerDialog.show();

			}
		});
		about = (Button) findViewById(R.id.about_Tag);
		about.setOnClickListener(this);
		info = (Button) findViewById(R.id.info_Tag);
		photo = (Button) findViewById(R.id.phot_tag);
		photo.setOnClickListener(this);
		try {
			// The stored choices are restored by looking up their text in each adapter. Everything
			// sits in one try with an empty catch, so an exception silently skips the remaining
			// spinners.
			int spinnerSpinnerPosition = bloodAdapter
					.getPosition(Epic411_Constant.BloodChoice);
			BloodSpinner.setSelection(spinnerSpinnerPosition);

			spinnerSpinnerPosition = bodyAdapter
					.getPosition(Epic411_Constant.bodyChoice);
			bodySpinner.setSelection(spinnerSpinnerPosition);


			spinnerSpinnerPosition = eyeAdapter
					.getPosition(Epic411_Constant.eyeChoice);
			eyeSpinner.setSelection(spinnerSpinnerPosition);

			spinnerSpinnerPosition = hairAdapter
					.getPosition(Epic411_Constant.hairChoice);
			hairSpinner.setSelection(spinnerSpinnerPosition);


			spinnerSpinnerPosition = eduAdapter
					.getPosition(Epic411_Constant.eduChoice);
			eduSpinner.setSelection(spinnerSpinnerPosition);


			spinnerSpinnerPosition = ethAdapter
					.getPosition(Epic411_Constant.ethChoice);
			ethSpinner.setSelection(spinnerSpinnerPosition);

			spinnerSpinnerPosition = relAdapter
					.getPosition(Epic411_Constant.relChoice);
			relSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = proAdapter
					.getPosition(Epic411_Constant.proChoice);
			proSpinner.setSelection(spinnerSpinnerPosition);

			spinnerSpinnerPosition = petAdapter
					.getPosition(Epic411_Constant.petChoice);
			petSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = relationAdapter
					.getPosition(Epic411_Constant.relationChoice);
			relationSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = childAdapter
					.getPosition(Epic411_Constant.childChoice);
			childSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = bestAdapter
					.getPosition(Epic411_Constant.bestChoice);
			bestSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = livAdapter
					.getPosition(Epic411_Constant.livingChoice);
			livingSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = turnAdapter
					.getPosition(Epic411_Constant.turnChoice);
			turnSpinner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = seekAgeAdapter
					.getPosition(Epic411_Constant.seekAgeChoice);
			seekAgeSpiner.setSelection(spinnerSpinnerPosition);
			
			spinnerSpinnerPosition = seekRElAdapter
					.getPosition(Epic411_Constant.seekRelChoice);
			seekRelSpinner.setSelection(spinnerSpinnerPosition);
			// The want-children spinner is restored here and not with the others above. The result
			// is the same, since it is still in the same try.
			wantChildSpinner.setSelection(wantChildAdapter.getPosition(Epic411_Constant.wantChildren));
			
			
			
		}

		catch(Exception e){}

	}

	/**
	 * Each branch compares the clicked view with a stored button. The tests are separate ifs, not
	 * else-ifs, but a given view matches at most one of them.
	 */
	@Override
	public void onClick(final View display)
	{
		if (display == home)
		{
			// Going home opens the profile view and finishes this screen, so unsaved edits are
			// dropped.
			startActivity(new Intent(Epic411_ProfileEdit.this,
					Epic411_ProfileView.class));
			finish();
		}
		if (display == addNewPic)
		{
			// A small title-less dialog offers camera or gallery. Each button dismisses the dialog
			// before starting its activity for a result.
			final Dialog mDialog = new Dialog(Epic411_ProfileEdit.this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = getLayoutInflater().inflate(R.layout.alertcamera, null);
			mDialog.setContentView(layout);
			mDialog.setTitle("Select an option");

			Button btnCamera = (Button) layout.findViewById(R.id.btnCamera);
			Button btnGallery = (Button) layout.findViewById(R.id.btnGallery);

			btnCamera.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mDialog.dismiss();

					// create Intent to take a picture and return control to the
					// calling application
					Intent mIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// onActivityResult reads the photo back as the "data" extra bitmap, not from
					// the location passed here.
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							.toString());

					// start the image capture Intent
					startActivityForResult(mIntent, CAMERA_ACTIVITY);

				}
			});

			btnGallery.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mDialog.dismiss();

					Intent intent = new Intent();
					// Show only images, no videos or anything else
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Always show the chooser (if there are multiple options
					// available)
					startActivityForResult(
							Intent.createChooser(intent, "Select Picture"),
							SELECT_PICTURE);

				}
			});
			// Only the search key is consumed while the dialog is open. Returning false for every
			// other key leaves back and the rest to default handling.
			mDialog.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					boolean InterceptKeyEvents = false;

					switch (keyCode) {
					case KeyEvent.KEYCODE_SEARCH:
						InterceptKeyEvents = true;
						break;

					default:
						InterceptKeyEvents = false;
						break;
					}

					return InterceptKeyEvents;
				}
			});
			mDialog.show();
		}
		if(display == del) {
			// The delete icon replaces the picture in the view. Save encodes whatever bitmap is
			// shown, so this icon would be uploaded as the photo.
			profilePic.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.delete_icon)).getBitmap());
		}

		if(display == save) {
			// Gender is sent as the text "true" or "false", matching the mapping used in onCreate.
			String gender="true";
			if(sexSpinner.getSelectedItemPosition() == 1) {
				gender="false";
			}
			// The picture is encoded before any check, so the resize and encode work is done even
			// when the save is then refused.
			String image=imageToString(((BitmapDrawable)profilePic.getDrawable()).getBitmap());
			try {
				if(profileName.getText().toString().trim().length() > 0) {
					try {
						// An age of 0 passes the check, so only the values 1 to 17 are refused.
						int age_=Epic411_Constant.stringToInt(age.getText().toString().trim());
						if(age_ !=0 && age_ < 18)
							Toast.makeText(getApplicationContext(), "User must be above 18 !",Toast.LENGTH_LONG).show();
						else
						{
							// The request is built only when the connection check passes;
							// otherwise the click does nothing and shows no message. The arguments
							// must stay in the exact order of AddEditProfile's parameters.
							if(Epic411_Constant.checkInternetConnection(getApplicationContext()))
								AddEditProfile(city_born.getText().toString().trim(), getDOBPatteren(), 
										Epic411_Constant.Epic411_DeviceId, gender, image, turnSpinner.getSelectedItem().toString(), 
										profileName.getText().toString().trim(), Epic411_Constant.stringToInt(age.getText().toString().trim()), 
										bestSpinner.getSelectedItem().toString(), BloodSpinner.getSelectedItem().toString(), 
										bodySpinner.getSelectedItem().toString(), createdBy.getText().toString().trim(), 
										eduSpinner.getSelectedItem().toString(),  ethSpinner.getSelectedItem().toString(), 
										eyeSpinner.getSelectedItem().toString(), hairSpinner.getSelectedItem().toString(), 
										Epic411_Constant.stringTodouble(Height.getText().toString().trim()),
										livingSpinner.getSelectedItem().toString(), childSpinner.getSelectedItem().toString(), 
										other_one.getText().toString().trim(),otner_two.getText().toString().trim(),
										other_thr.getText().toString().trim(),ownedBy.getText().toString().trim(),
										passsion.getText().toString().trim(),petSpinner.getSelectedItem().toString(),
										proSpinner.getSelectedItem().toString(),relationSpinner.getSelectedItem().toString(),
										relSpinner.getSelectedItem().toString(),
										seekRelSpinner.getSelectedItem().toString(),seekAgeSpiner.getSelectedItem().toString(),
										wantChildSpinner.getSelectedItem().toString(), Epic411_Constant.stringTodouble(weight.getText().toString().trim()));
						}
					}
					catch(Exception e) {
						Log.e("Exception == ", e.toString());
					}
				}
				else
					Toast.makeText(getApplicationContext(), "Please enter Profile name!",Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// This outer catch covers failures outside the inner try, such as reading the name
				// field.
				Log.e("Save Exception ====", e.toString());
				progressDialog.dismiss();
			}
		}
		
		// The about and photo buttons also finish this screen after starting their target, the
		// same as home.
		if(display == about) {
			startActivity(new Intent(Epic411_ProfileEdit.this,
					Epic411_AboutUser.class));
			finish();
		}
		if(display == photo) {
			startActivity(new Intent(Epic411_ProfileEdit.this,
					Epic411_AlbumList.class));
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with a known request code sets isImageUpdate to true; every
		// other path sets it to false.
		if (resultCode == RESULT_OK) {
			// The camera result is shown as delivered, without resizing; imageToString scales it
			// to width 200 later on save.
			if (requestCode == CAMERA_ACTIVITY) {
				// load the resource as a bitmap
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				// and set it as the image resource for the ImageView
				profilePic.setImageBitmap(bm);
				isImageUpdate=true;

			} else if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension during decoding, so a 2000x1500 image
				// decodes as 1000x750, a quarter of the pixels.
				opts.inSampleSize = 2;
				// A file path from the media store is decoded directly. When none is found, the
				// image is read through the content resolver stream, which is closed in finally.
				String path = getPath(selectedImageUri);
				if (path != null) {
					bmap = BitmapFactory.decodeFile(path, opts);
				} else {
					try {
						InputStream is = getContentResolver().openInputStream(selectedImageUri);
						try {
							bmap = BitmapFactory.decodeStream(is, null, opts);
						} finally {
							is.close();
						}
					} catch (Exception e) {
						bmap = null;
					}
				}

				if (bmap != null) {
					// Both sizes are forced to 120 by 100, so a picture with another aspect ratio
					// is stretched.
					bmap = resizeImage(bmap, 120,100);

					profilePic.setImageBitmap(bmap);
					isImageUpdate=true;
				}
			}
			else {
				isImageUpdate=false;
			}
		} else {
			isImageUpdate=false;
		}
	}

	/**
	 * Scales the bitmap to width 200 and keeps its aspect ratio, compresses it as PNG (a lossless
	 * format, so the quality value has no effect), and returns the Base64 text of the bytes. A
	 * 120x100 picture becomes 200 by (200*100)/120 = 166, the division truncating.
	 */
	public String imageToString(Bitmap bitmapImage) {

		int ht = bitmapImage.getHeight();
		int wd = bitmapImage.getWidth();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int newWidth = 200;
		int newHeight = (newWidth*ht)/wd ;

		Bitmap mBitmap = resizeImage(bitmapImage, newWidth, newHeight);

		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		byte[] array = bos.toByteArray();

		Log.e("com.utilities.Base64=====", Base64.encodeBytes(array));

		return new String(Base64.encodeBytes(array)); // Base64 implementation


	}

	/**
	 * Returns the full years between the birth date ca2 and today ca1. The year difference is
	 * reduced by one when this year's birthday has not come yet. With a 30-year gap, a birthday on
	 * day 20 of month 5 and today on day 19 of month 5, the result is 29. A result of 0 is
	 * returned as "< 1".
	 */
	public String getAge(Calendar ca1,Calendar ca2) {
		int years = ca1.get(Calendar.YEAR) - ca2.get(Calendar.YEAR);
		if (ca1.get(Calendar.MONTH) < ca2.get(Calendar.MONTH)
				|| (ca1.get(Calendar.MONTH) == ca2.get(Calendar.MONTH)
				&& ca1.get(Calendar.DAY_OF_MONTH) < ca2.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}

		return years == 0 ? "< 1" : years+"";
	}
	/**
	 * Turns the "year-month-day" label into the "yyyy-MM-dd'T'HH:mm:ss" text sent as DOB. The
	 * label "Y-3-7" gives "Y-03-07T" followed by the current time of day, because the calendar
	 * from getInstance keeps today's time.
	 */
	public String getDOBPatteren() {
		Calendar ca2 = Calendar.getInstance();
		// These values are used when no date is set. The month 1 here is 0-based, so it means
		// February.
		int cyear=1111,cmonth=1,cday=1;

		ca2.set(cyear, cmonth, cday);

		try
		{
			// The three parse steps change the values one at a time. If a later part fails, the
			// earlier parsed parts stay and the rest keep their defaults.
			if(!mDoB.getText().toString().equals("date of birth") && !mDoB.getText().toString().equals(""))
			{
				cyear = Integer.parseInt(mDoB.getText().toString().split("-")[0]);
				cmonth = Integer.parseInt(mDoB.getText().toString().split("-")[1])-1;
				cday = Integer.parseInt(mDoB.getText().toString().split("-")[2]);
			}
		}	catch(Exception e) {	}

		ca2.set(cyear, cmonth, cday);

		String strDateFormat = "yyyy-MM-dd'T'HH:mm:ss";  
		SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);  
		Date d = new Date();
		d.setTime(ca2.getTimeInMillis());
		return sdf.format(d);	
	}



	// Convert a URI to a physical path
	public String getPath(Uri uri) {
		// Asks the media store for the DATA column of the given URI. It returns null when the
		// query gives no cursor, the column is missing or there is no row, so the caller falls
		// back to the stream.
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) return null;
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) return null;
		return cursor.getString(column_index);
	}

	/**
	 * Scales width and height separately to exactly w by h, so the aspect ratio is not kept. Going
	 * from 400x300 to 120x100 uses factors 0.3 and about 0.333. The true flag turns on filtering
	 * for smoother results.
	 */
	public static Bitmap resizeImage(Bitmap bitmap,int w,int h)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = w;
		int newHeight = h;
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				width, height, matrix, true);
		return resizedBitmap;
	}


	/*
	 * 1) City_Born, 2) DOB, 3) DeviceIds, 4) Gender, 5) Photo_ID, 6) Turn_on, 7) UProfileName, 8) age, 9) bestfeature, 10) blood_type, 
	 * 11) body_type, 12) created_by, 13) education_level, 14) ethnicity, 15) eye_color, 16) haircolor, 17) height, 18) living, 19) number_of_children, 
	 * 20) other1, 21) other2, 22) other3, 23) owned_by, 24) passion, 25) pets, 26) profession, 27) relationship_status, 28) religion, 29) seekin_relationship_type,
	 * 30) seeking_ages, 31) want_children, 32) weight
	 */
	private void AddEditProfile(String City_Born, String DOB, String deviceId , String Gender , String Photo_ID ,String Turn_on , String UProfileName ,
			int age ,String bestfeature , String blood_type , String body_type ,String created_by , String education_level , String ethnicity ,
			String eye_color , String haircolor , double height , String living, String number_of_children , String other1 , String other2 , String other3 ,
			String owned_by , String passion , String pets, String profession , String relationship_status , String religion , String seekin_relationship_type , 
			String seeking_ages , String want_children , double weight)
	{
		// name and value are parallel lists, so the entry at index i of one belongs with index i
		// of the other; the order follows the list in the comment above.
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		try {
			// Free text and spinner choices go through encryption.encryptString, while DOB, device
			// id, gender, photo, age, height and weight are sent as plain strings.
			name.add("City_Born");					value.add(encryption.encryptString(City_Born));
			name.add("DOB");						value.add(DOB);
			name.add("DeviceIds");					value.add(deviceId);
			name.add("Gender");						value.add(Gender);
			name.add("Photo_ID");					value.add(Photo_ID);
			name.add("Turn_on");					value.add(encryption.encryptString(Turn_on));
			name.add("UProfileName");				value.add(encryption.encryptString(UProfileName));
			name.add("age");						value.add(String.valueOf(age));
			name.add("bestfeature");				value.add(encryption.encryptString(bestfeature));
			name.add("blood_type");					value.add(encryption.encryptString(blood_type));
			name.add("body_type");					value.add(encryption.encryptString(body_type));
			name.add("created_by");					value.add(encryption.encryptString(created_by));
			name.add("education_level");			value.add(encryption.encryptString(education_level));
			name.add("ethnicity");					value.add(encryption.encryptString(ethnicity));
			name.add("eye_color");					value.add(encryption.encryptString(eye_color));
			name.add("haircolor");					value.add(encryption.encryptString(haircolor));
			name.add("height");						value.add(String.valueOf(height));
			name.add("living");						value.add(encryption.encryptString(living));
			name.add("number_of_children");			value.add(encryption.encryptString(number_of_children));
			name.add("other1");						value.add(encryption.encryptString(other1));
			name.add("other2");						value.add(encryption.encryptString(other2));
			name.add("other3");						value.add(encryption.encryptString(other3));
			name.add("owned_by");					value.add(encryption.encryptString(owned_by));
			name.add("passion");					value.add(encryption.encryptString(passion));
			name.add("pets");						value.add(encryption.encryptString(pets));
			name.add("profession");					value.add(encryption.encryptString(profession));
			name.add("relationship_status");		value.add(encryption.encryptString(relationship_status));
			name.add("religion");					value.add(encryption.encryptString(religion));
			name.add("seekin_relationship_type");	value.add(encryption.encryptString(seekin_relationship_type));
			name.add("seeking_ages");				value.add(encryption.encryptString(seeking_ages));
			name.add("want_children");				value.add(encryption.encryptString(want_children));
			name.add("weight");						value.add(String.valueOf(weight));
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// The call names the service method "AddEditPersonalInfo" and passes this activity both as
		// context and as the OnWebServiceProcessXML callback that receives getServerValues.
		WebServiceAsyncXML serviceAsyncXML = new WebServiceAsyncXML(
				Epic411_ProfileEdit.this, "AddEditPersonalInfo",
				name, value,
				Epic411_ProfileEdit.this, true);

		serviceAsyncXML.execute();

	}


	/**
	 * Reads the AddEditPersonalInfoResult field. "1" is reported as a created profile and "-1" as
	 * an updated one; both open the profile view and finish this screen. Any other value only
	 * shows a server error toast and keeps the form open for another try.
	 */
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		if(Epic411_Constant.getResponse(response, "AddEditPersonalInfoResult").trim().compareTo("1") == 0) {
			Toast.makeText(getApplicationContext(), "Profile created successfully!",Toast.LENGTH_LONG).show();
			startActivity(new Intent(Epic411_ProfileEdit.this,Epic411_ProfileView.class));
			this.finish();
		}
		else if(Epic411_Constant.getResponse(response, "AddEditPersonalInfoResult").trim().compareTo("-1") == 0) {
			Toast.makeText(getApplicationContext(), "Profile updated successfully!",Toast.LENGTH_LONG).show();
			startActivity(new Intent(Epic411_ProfileEdit.this,Epic411_ProfileView.class));
			this.finish();
		}
		else
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.",Toast.LENGTH_LONG).show();	
	}

	/**
	 * The body is empty, so an error reported through this callback changes nothing on screen.
	 */
	public void setServerError(int id, String msg) {

	}  	
	/**
	 * Downloads the profile picture off the main thread and posts it to the given ImageView. It
	 * falls back to the default picture when opening or decoding the stream fails.
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Log.e("URL === ",urldisplay);
			// The fallback is loaded first, so a null from decodeStream or an exception while
			// reading still returns a bitmap.
			Bitmap picture = ((BitmapDrawable)getResources().getDrawable(R.drawable.default_pic)).getBitmap();
			InputStream in = null;
			try {
				in = new URL(urldisplay).openStream();
				Bitmap decoded = BitmapFactory.decodeStream(in);
				if (decoded != null) picture = decoded;
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} finally {
				// The stream is closed whether decoding worked or not, and any error while closing
				// is ignored.
				if (in != null) {
					try { in.close(); } catch (Exception e) { }
				}
			}
			return picture;
		}



		/**
		 * This runs on the main thread, where setting the view's bitmap is allowed.
		 */
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
