/*
 * Lets the user choose a SIP ringtone from the sound names in Epic411_Constant.soundFilesName,
 * reusing the panic_users list layout with its send button hidden. Epic411_Settings.SipRingFlag,
 * read in onCreate and on each row tap, picks which preference is edited: 0 means
 * Epic411_Home.SIPRINGTONE and anything else means SIPRINTONEOUT, both in the "EpicORB" shared
 * preferences. The selected index is held in setPostion, shown by the adapter as the only visible
 * checkbox, and saved as a decimal string on each tap. Tapping a row's icon plays that sound.
 */
package com.ralrinia.epic411.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.utilities.ImageLoader;

public class Epic411_RintoneSIP extends Activity implements  OnClickListener{

	private ListView mListView;
	private Button sendRequest;
	private Button back;
	private SharedPreferences settingsfile;

	public ListAdapter listAdpter;
	private Button home;
/**
 * Index of the selected sound; getView compares each row's position against it.
 */
private int setPostion =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_users);
		// Mode 0 is Context.MODE_PRIVATE.
		settingsfile 			= getSharedPreferences("EpicORB", 0);
		
		((TextView)findViewById(R.id.setTitle)).setText("SIP Ringtone");

		
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		home = (Button)findViewById(R.id.home);
		home.setOnClickListener(this);
		
		sendRequest = (Button)findViewById(R.id.saveUser);
		// Hidden because a choice is saved as soon as a row is tapped.
		sendRequest.setVisibility(View.GONE);

		
		if(Epic411_Settings.SipRingFlag==0)
		{
			// A missing key defaults to "0", so the first sound shows as selected until the user
			// picks one.
			setPostion=Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.SIPRINGTONE,"0"));
		}
		else
		{
			setPostion=Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.SIPRINTONEOUT,"0"));
		}
		
		
			
			mListView = (ListView)findViewById(R.id.onlineUserList);
		
			listAdpter = new 	ListAdapter(this);

			mListView.setAdapter(listAdpter);

			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {  

					// Updates the marker, then redraws the list so the old row hides its checkbox,
					// then stores the index. For example, tapping the fourth row stores "3".
					setPostion=position;
					listAdpter.notifyDataSetChanged();

					if(Epic411_Settings.SipRingFlag==0)
					{
						saveRequestSound(String.valueOf(position));
					}
					else
					{
						saveOutGoingSound(String.valueOf(position));
					}

				}
			});
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
		}
		if(v==home)
		{
			Intent newIntent = new Intent(Epic411_RintoneSIP.this,Epic411_Home.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}		
	}
	//********************************************************************************
	//********************************************************************************
	public class ListAdapter extends BaseAdapter 
	{
	
		private Activity activity;
		private LayoutInflater inflater=null;
		public ImageLoader imageLoader; 

		public ListAdapter(Activity a) {
			activity = a;
		
			inflater = (LayoutInflater)activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(getApplicationContext());
		}
		
		@Override
		public int getCount() {
				// One row per sound name; each position doubles as the sound index.
				return Epic411_Constant.soundFilesName.length;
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
		public View getView(final int position, View convertView, ViewGroup arg2) {

			View row=convertView;
			final ViewHolder _holder;
			if(convertView==null)
			{
				row = inflater.inflate(R.layout.sound_files_tems, null);
				 _holder = new ViewHolder();
				 _holder._image = (ImageView)row.findViewById(R.id.Icon);
				 _holder.fileName =(TextView)row.findViewById(R.id.SoundName);	
				 _holder.fileSelect =(CheckBox)row.findViewById(R.id.selectFile);	
				row.setTag(_holder);
			}else{
				_holder = (ViewHolder)row.getTag();
			}
			
			_holder._image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try{
						// Plays the file named after the row index, so row 2 plays "2.mp3". Errors
						// are only logged.
						Epic411_Constant.Play(String.valueOf(position)+".mp3",getApplicationContext());
					}catch(Exception e){
						Log.e("Media Exception======",e.toString());
					}
				}
			});
			_holder.fileName.setText(Epic411_Constant.soundFilesName[position]);
			 // The checkbox marks the selected row and is not used as an input. Its visibility is
			 // set on every bind because row views are recycled.
			 if(position==setPostion)
				{
					_holder.fileSelect.setVisibility(View.VISIBLE);
				}else{
					_holder.fileSelect.setVisibility(View.GONE);
				}
			

			return row;
		}
		


		
		class ViewHolder{
			private ImageView _image;
			private TextView fileName;
			private CheckBox fileSelect;
		}
		

	}
	
	
	
	//*************************************************************************
	//**************************        PREFERENCES         *******************
	//*************************************************************************
	private void saveRequestSound(String RingTone)
	{
		// commit writes synchronously, so the choice is stored before the tap handler returns. Its
		// boolean result is ignored.
		SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
		editorsettingsfile.putString(Epic411_Home.SIPRINGTONE, RingTone);
		editorsettingsfile.commit();
	}
	
	private void saveOutGoingSound(String RingTone)
	{
		SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
		editorsettingsfile.putString(Epic411_Home.SIPRINTONEOUT, RingTone);
		editorsettingsfile.commit();
	}
}
