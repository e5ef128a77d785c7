/*
 * Shows the locations of the store chosen in Epic411_GetStore and starts a search or history
 * screen for one of them. onCreate titles the screen with Epic411_GetStore.StoreName, hides the
 * add button and posts the chosen StoreId to the GetStoreCategory service. getServerValues parses
 * the reply into Epic411_GetStore's static StoreCat lists and refreshes the adapter, which counts
 * and draws rows from those lists. Each row's two buttons copy that row's values into static
 * fields here and start Epic411_StoreSearch or Epic411_HistorySearch; tapping the row itself does
 * nothing.
 */
package com.ralrinia.epic411.Store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Search.Epic411_HistorySearch;
import com.ralrinia.epic411.Search.Epic411_StoreSearch;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcess;
import com.ralrinia.epic411.Server.WebServiceAsyncJsons;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Epic411_GetStoreType extends Activity implements OnClickListener, OnWebServiceProcess {
	private ListView mListView;
	public ListAdapter listAdpter; 
	private Button back, addStore;
	private TextView Title;
	/**
	 * Values of the row whose button was pressed, written just before the search screens start;
	 * latitude and longitude are set only by the search button.
	 */
	public static double latitude = 0.0, longitude = 0.0;
	public static String StoreCatId = "0";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_store);

		Title = (TextView)findViewById(R.id.TitleText);
		Title.setText(Epic411_GetStore.StoreName);
		addStore = (Button)findViewById(R.id.AddEstablishment);
		addStore.setOnClickListener(this);
		addStore.setVisibility(View.GONE);
		back = (Button)findViewById(R.id.backEstblish);
		back.setOnClickListener(this);
		try
		{
			getStoreType(Epic411_GetStore.StoreId);
		}catch (Exception e) {
		}
		mListView = (ListView) findViewById(R.id.lvMes);
		// The list passed in is not what the rows show; count and rows come from
		// Epic411_GetStore's StoreCat lists.
		listAdpter = new ListAdapter(this, Epic411_StoreLogin.StoreName);		
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});	
	}
	@Override
	public void onClick(View v)
	{

		if(v == back)
			finish();
	}
	private void getStoreType(int StoreId)
	{
		JSONObject jsonObjectOutter = new JSONObject ();
		try 
		{
			// The body is {"StoreId": n} with the id chosen on the previous screen, posted to
			// Epic411_URL followed by GetStoreCategory.
			jsonObjectOutter.put("StoreId", StoreId);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}		
		Log.e(getClass().getSimpleName(), "json request is:= "+jsonObjectOutter.toString());
		new WebServiceAsyncJsons(this, new StringBuilder(String.valueOf(Epic411_Constant.Epic411_URL)).append("GetStoreCategory").toString(), 20, this, jsonObjectOutter, true).execute();
	}

	@Override
	public void getServerValues(String values, int id, boolean isSucess) 
	{
		
		// No try here because parseStoreList catches its own errors; a bad reply leaves the old
		// rows and the refresh redraws them.
		parseStoreList(values);
		listAdpter.notifyDataSetChanged();	
	}

	@Override
	public void setServerError(int id, String error) {

	}

	public class ListAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		private ArrayList<String> _items;

		public ListAdapter(Activity a, ArrayList<String> _items) {
			activity = a;
			this._items = _items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Count comes from StoreCatAddress; every other list read in getView must be at least
			// this long.
			return Epic411_GetStore.StoreCatAddress.size();

		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder _holder;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.store_names, null);
				_holder = new ViewHolder();
				_holder.StoreName=(TextView)convertView.findViewById(R.id.tvMessage);
				_holder.AddressOne=(TextView)convertView.findViewById(R.id.StoreType);
				_holder.address=(TextView)convertView.findViewById(R.id.address);
				_holder.storeSerach =(Button)convertView.findViewById(R.id.GetRewards);
				_holder.history =(Button)convertView.findViewById(R.id.history);
				// A final copy of the holder lets the listeners, created once per inflated row,
				// read its position field at click time.
				final ViewHolder holder = _holder;
				_holder.storeSerach.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(v == holder.storeSerach)
						{

							// Coordinates are stored as text and converted with stringTodouble, so
							// "40.7" becomes 40.7; all three lists are read at the same index.
							latitude = Epic411_Constant.stringTodouble(Epic411_GetStore.Elat.get(holder.position).toString());
							longitude = Epic411_Constant.stringTodouble(Epic411_GetStore.ELong.get(holder.position).toString());
							StoreCatId = Epic411_GetStore.StoreCatId.get(holder.position).toString();
							startActivity(new Intent(Epic411_GetStoreType.this, Epic411_StoreSearch.class));
						}
					}
				});
				_holder.history.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v == holder.history)
						{
							// History needs only the location id; latitude and longitude keep
							// whatever the last search click set.
							StoreCatId = Epic411_GetStore.StoreCatId.get(holder.position).toString();
							startActivity(new Intent(Epic411_GetStoreType.this, Epic411_HistorySearch.class));
						}
					}
				});
				convertView.setTag(_holder);
			}
			else
			{
				_holder=(ViewHolder)convertView.getTag();
			}
			// Recycled rows keep their listeners, so they read the row's current position
			_holder.position = position;
			_holder.StoreName.setText(Epic411_GetStore.StoreCatName.get(position).toString());
			_holder.address.setText(Epic411_GetStore.StoreCatAddress.get(position).toString());
			_holder.AddressOne.setText(Epic411_GetStore.StoreCatContactNumber.get(position).toString());
			return convertView;
		}

		class ViewHolder{
			public TextView StoreName,AddressOne,address;
			public RelativeLayout mainRelative;
			private Button storeSerach, history ;
			public int position;
		}
	}
	/**
	 * Empties all eight parallel lists together so they stay index-aligned for the next parse.
	 */
	private void clearArray()
	{
		Epic411_GetStore.DeviceId.clear();
		Epic411_GetStore.Elat.clear();
		Epic411_GetStore.ELong.clear();
		Epic411_GetStore.StoreCatAddress.clear();
		Epic411_GetStore.StoreCatContactNumber.clear();
		Epic411_GetStore.StoreCatLandMark.clear();
		Epic411_GetStore.StoreCatName.clear();
		Epic411_GetStore.StoreCatId.clear();
	}
	private void parseStoreList(String response)
	{
		try
		{
			JSONObject mainObj=new JSONObject(response);
			JSONArray Jarray = mainObj.getJSONArray("List");
			// Clearing comes after getJSONArray, so a reply without List throws first and keeps
			// the previous rows.
			clearArray();
			for (int i = 0; i < Jarray.length(); i++)  
			{  
				JSONObject Jasonobject = Jarray.getJSONObject(i);
				// Eight lists are appended at the same index per item; a missing key stops the
				// loop mid-item, leaving the lists filled so far for that item one entry longer
				// than the rest.
				Epic411_GetStore.DeviceId.add(Jasonobject.getString("DeviceId"));
				Epic411_GetStore.ELong.add(Jasonobject.getString("ELong"));
				Epic411_GetStore.Elat.add(Jasonobject.getString("Elat"));
				Epic411_GetStore.StoreCatAddress.add(Jasonobject.getString("StoreCatAddress"));
				Epic411_GetStore.StoreCatContactNumber.add(Jasonobject.getString("StoreCatContactNumber"));
				Epic411_GetStore.StoreCatLandMark.add(Jasonobject.getString("StoreCatLandMark"));
				Epic411_GetStore.StoreCatName.add(Jasonobject.getString("StoreCatName"));
				Epic411_GetStore.StoreCatId.add(Jasonobject.getString("StoreCatId"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
