/*
 * Lists the stores tied to this device and opens the location screen for the tapped one. onCreate
 * allocates the static StoreCat lists that Epic411_GetStoreType later fills, posts the device id
 * to the GetStoreById service, and binds an adapter that reads the static lists in
 * Epic411_StoreLogin. The reply arrives in getServerValues, where parseStoreList replaces those
 * lists and the list is refreshed. A row tap copies that store's name and id into static fields
 * before starting Epic411_GetStoreType.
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
import com.ralrinia.epic411.Search.Epic411_createLocation;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcess;
import com.ralrinia.epic411.Server.WebServiceAsyncJsons;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Epic411_GetStore extends Activity implements OnClickListener, OnWebServiceProcess
{
	private ListView mListView;
	public ListAdapter listAdpter; 
	private Button back, addStore;
	/**
	 * Name of the tapped store, written before Epic411_GetStoreType starts; that screen shows it
	 * as its title.
	 */
	public static String StoreName = "";
	private String StoreTypeChoice[] = {"Appliances & Electronics Stores","Art Dealers","Auto Parts and Accessories",
						"Book Stores","Camera and Photography Stores","Children's' and Infant's Clothing Stores",
						"Clothing Accessory Stores","Computer Stores","Convenience Stores",
						"Cosmetics and Beauty Stores","Department Stores"};
	/**
	 * Id of the tapped store; Epic411_GetStoreType sends it in its GetStoreCategory request.
	 */
	public static int StoreId = 0;
	/**
	 * Parallel lists filled by Epic411_GetStoreType, one entry per location at the same index.
	 * They are created only in onCreate here, so this screen must run before that one reads or
	 * clears them.
	 */
	public static ArrayList DeviceId,ELong, Elat, StoreCatAddress, StoreCatContactNumber, StoreCatLandMark, StoreCatName, StoreCatId;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_store);

		// Each onCreate replaces the lists with empty ones, dropping rows from an earlier visit.
		DeviceId = new ArrayList<String>();
		ELong = new ArrayList<String>();
		Elat = new ArrayList<String>();
		StoreCatAddress = new ArrayList<String>();
		StoreCatContactNumber = new ArrayList<String>();
		StoreCatLandMark = new ArrayList<String>();
		StoreCatName = new ArrayList<String>();
		StoreCatId = new ArrayList<String>();
		addStore = (Button)findViewById(R.id.AddEstablishment);
		addStore.setOnClickListener(this);
		back = (Button)findViewById(R.id.backEstblish);
		back.setOnClickListener(this);
		try
		{
			getStoreListById(Epic411_Constant.Epic411_DeviceId);
		}catch (Exception e) {
		}
		mListView = (ListView) findViewById(R.id.lvMes);
		listAdpter = new ListAdapter(this, Epic411_StoreLogin.StoreName);		
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try 
				{
					StoreName = Epic411_StoreLogin.StoreName.get(position).toString();
					// The id is held as text and converted with stringToInt; any exception, such
					// as a position past the end of a list, is logged and no screen starts.
					StoreId = Epic411_Constant.stringToInt(Epic411_StoreLogin.StoreId.get(position).toString());
					startActivity(new Intent(Epic411_GetStore.this, Epic411_GetStoreType.class));
				} catch (Exception e) 
				{
					Log.e("Media Exception======", e.toString());
				}

			}
		});	
	}
	@Override
	public void onClick(View v)
	{
		if(v == addStore)
		{
			startActivity(new Intent(Epic411_GetStore.this, Epic411_createLocation.class));
		}
		// This finish runs for every click, so both buttons close the screen; Add first starts
		// Epic411_createLocation.
		finish();
		if(v == back)
			finish();
	}
	private void getStoreListById(String DeviceId)
	{
		JSONObject jsonObjectOutter = new JSONObject ();
		try 
		{
			// The body is {"DeviceId": id}, posted to Epic411_URL followed by GetStoreById; the
			// reply comes back through getServerValues.
			jsonObjectOutter.put("DeviceId", DeviceId);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}		
		Log.e(getClass().getSimpleName(), "json request is:= "+jsonObjectOutter.toString());
		new WebServiceAsyncJsons(this, new StringBuilder(String.valueOf(Epic411_Constant.Epic411_URL)).append("GetStoreById").toString(), 20, this, jsonObjectOutter, true).execute();
	}

	private void parseStoreList(String response)
	{
		try
		{
			JSONObject mainObj=new JSONObject(response);
			// getJSONArray throws before the clear when List is missing, so a malformed reply
			// leaves the previous rows in place.
			JSONArray Jarray = mainObj.getJSONArray("List");
                 ClearAyrray();
			for (int i = 0; i < Jarray.length(); i++)  
			{  
				JSONObject Jasonobject = Jarray.getJSONObject(i);	
				// Five lists are appended at the same index per item, with the Country field going
				// into County; a missing key stops the loop mid-item and can leave these lists
				// with different lengths.
				Epic411_StoreLogin.city.add(Jasonobject.getString("City"));
				Epic411_StoreLogin.State.add(Jasonobject.getString("State"));
				Epic411_StoreLogin.County.add(Jasonobject.getString("Country"));
				Epic411_StoreLogin.StoreName.add(Jasonobject.getString("strStoreName"));
				Epic411_StoreLogin.StoreId.add(Jasonobject.getString("intStoreId"));
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void ClearAyrray()
	{
		Epic411_StoreLogin.city.clear();
		Epic411_StoreLogin.State.clear();
		Epic411_StoreLogin.County.clear();
		Epic411_StoreLogin.StoreName.clear();
		Epic411_StoreLogin.StoreId.clear();
		
	}

	@Override
	public void getServerValues(String values, int id, boolean isSucess) 
	{
		try 
		{
			// Every reply goes to the parser whatever isSucess says, and errors in parsing or
			// refreshing are swallowed.
			parseStoreList(values);
			listAdpter.notifyDataSetChanged();
		} catch (Exception e) 
		{
		}
	}

	@Override
	public void setServerError(int id, String error) {

	}

	/**
	 * Adapter for store rows; the list passed in is stored, while the count and rows read
	 * Epic411_StoreLogin's static lists directly.
	 */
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
			return Epic411_StoreLogin.StoreName.size();

		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {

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
				// The rewards and history buttons of the store_names row layout are hidden in this
				// list.
				_holder.storeSerach.setVisibility(View.GONE);
				_holder.history.setVisibility(View.GONE);
				convertView.setTag(_holder);
			}
			else
			{
				_holder=(ViewHolder)convertView.getTag();
			}
			// These reads are unguarded, so County, city and State must each be at least as long
			// as StoreName; city "Austin" and state "TX" show as "Austin TX".
			_holder.StoreName.setText(Epic411_StoreLogin.StoreName.get(position).toString());
			_holder.address.setText(Epic411_StoreLogin.County.get(position).toString());
			_holder.AddressOne.setText(new StringBuilder(String.valueOf(Epic411_StoreLogin.city.get(position).toString())).append(" ").append(Epic411_StoreLogin.State.get(position).toString()).toString());
			return convertView;
		}

		class ViewHolder{
			public TextView StoreName,AddressOne,address;
			public RelativeLayout mainRelative;
			public Button storeSerach, history ;
		}
	}

}
