/*
 * Shows a list of named sounds from Epic411_Constant.soundFilesName, marks the chosen one, and
 * stores the choice as a string index in the "EpicORB" shared preferences.
 * Epic411_Settings.soundSetting picks which preference key is used: the message-sound key when
 * true, the request-sound key when false. setPostion is shared between the row click handler and
 * getView, so only the selected row shows its check box. Tapping a row's icon plays
 * "<position>.mp3". Tapping the row itself selects and saves it.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Epic411_soundFiles extends Activity implements View.OnClickListener {
	public  ListAdapter listAdpter;
	private ListView mListView;
	private Button back, home,sendRequest;
	/**
	 * Index of the row whose check box is shown. It starts at 0, is replaced in onCreate by the
	 * stored value, and changes on each row tap.
	 */
	private int setPostion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_users);
		TextView title =(TextView)findViewById(R.id.setTitle);
		title.setText("Sound Setting");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);
		
		sendRequest = (Button) findViewById(R.id.saveUser);
		// The save button is hidden because each row tap is saved at once in the item click
		// handler.
		sendRequest.setVisibility(View.GONE);
		
		// Preselect the stored sound for either messages or requests
		if(Epic411_Settings.soundSetting)
		{
			// A missing preference reads as "0", so the first sound is preselected when nothing
			// has been stored yet.
			setPostion= getMsgPostion();
		}
		else
		{
			setPostion= getReqPostion();
		}
		
		mListView = (ListView) findViewById(R.id.onlineUserList);
		listAdpter = new ListAdapter(this);
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The new position is set before notifyDataSetChanged so the redraw moves the
				// check box to the tapped row. The index is then saved as text, so tapping the
				// third row stores "2".
				setPostion = position;
				listAdpter.notifyDataSetChanged();
				if(Epic411_Settings.soundSetting)
					saveMessageSound(String.valueOf(position));
				else
					saveRequestSound(String.valueOf(position));
			}
		});
	}// ends of onCreate

	@Override
	public void onClick(View v) 
	{
		if (v == back) 
		{
			finish();
		}
		if (v == home) 
		{
			Intent newIntent = new Intent(this, Epic411_Home.class);
			// CLEAR_TOP removes activities above an existing Home instance, and finish() also
			// drops this screen.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}
	}// ends of onClick

	public class ListAdapter extends BaseAdapter 
	{

		private LayoutInflater inflater = null;
		private Activity activity;
		public ImageLoader imageLoader;
		
		public ListAdapter(Activity activity) 
		{
			this.activity = activity;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		public int getCount() 
		{
			// Row positions index this array and also name the audio files, so the file count and
			// the array length must match.
			return Epic411_Constant.soundFilesName.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) 
		{
			ViewHolder _holder;
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.sound_files_tems, null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) convertView.findViewById(R.id.Icon);
				_holder.fileName = (TextView) convertView.findViewById(R.id.SoundName);
				_holder.fileSelect = (CheckBox) convertView.findViewById(R.id.selectFile);
				convertView.setTag(_holder);
				
			}
			else 
			{
				_holder = (ViewHolder) convertView.getTag();
			}
			// The listener is attached on every bind because a recycled view would otherwise keep
			// the position captured for its earlier row.
			_holder._image.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try 
					{
						// Row 2 plays "2.mp3". A playback failure is only logged.
						Epic411_Constant.Play(String.valueOf(position)+".mp3", getApplicationContext());
					}
					catch (Exception e) 
					{
						Log.e("Media Exception======",e.toString());
					}
				}
			});
	        _holder.fileName.setText(Epic411_Constant.soundFilesName[position]);
	        // Both branches are needed because recycled rows may still show a check box from a
	        // previous binding.
	        if(position==setPostion)
	        	_holder.fileSelect.setVisibility(View.VISIBLE);
	        else
	        	_holder.fileSelect.setVisibility(View.GONE);
			return convertView;
		}// ends getView()

		class ViewHolder 
		{
			private ImageView _image;
			private TextView fileName;
			private CheckBox fileSelect;
		}
	}
	
	
	private void saveRequestSound(String index)
	{
		
		// Mode 0 is a private preferences file. commit() writes synchronously before returning.
		SharedPreferences settingsfile = getSharedPreferences ("EpicORB", 0);
		SharedPreferences.Editor editorsettingsfile = settingsfile.edit(); 
		editorsettingsfile.putString(Epic411_Home.requestSoundFile, index);
		editorsettingsfile.commit();
	}
	private void saveMessageSound(String index)
	{
		
		SharedPreferences settingsfile = getSharedPreferences ("EpicORB", 0);
		SharedPreferences.Editor editorsettingsfile = settingsfile.edit(); 
		editorsettingsfile.putString(Epic411_Home.messageSoundFile, index);
		editorsettingsfile.commit();
	}
	/**
	 * Reads the same key that saveMessageSound writes and turns the stored index text back into an
	 * int.
	 */
	private int getMsgPostion() 
	{
		SharedPreferences settingsfile = getSharedPreferences("EpicORB", 0);
		String setsmsFile = settingsfile.getString(Epic411_Home.messageSoundFile, "0");
		return Epic411_Constant.stringToInt(setsmsFile);
	}
	private int getReqPostion() 
	{
		SharedPreferences settingsfile = getSharedPreferences("EpicORB", 0);
		String setsmsFile = settingsfile.getString(Epic411_Home.requestSoundFile, "0");
		return Epic411_Constant.stringToInt(setsmsFile);
	}
	
}// ends of MainClass
