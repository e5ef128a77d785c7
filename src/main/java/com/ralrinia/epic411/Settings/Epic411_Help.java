/*
 * Shows one of the help pages in a WebView, choosing the title and page from the static
 * Epic411_Settings.helpStatus. That value is read once in onCreate, so it must be set before this
 * activity starts. A back button finishes the screen, and a home button returns to Epic411_Home.
 */
package com.ralrinia.epic411.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;

public class Epic411_Help extends Activity
{
	private TextView helpTitle;
	private WebView webview;
	Button back;
	Button home;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		
		 helpTitle=(TextView)findViewById(R.id.helpTitle);
		webview 		= (WebView) findViewById(R.id.myWebView);
		// Colour 0 is fully transparent, so the layout background shows through the page.
		webview.setBackgroundColor(0);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setAllowFileAccess(false);
		
	     
		WebSettings settings 							= webview.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		// Status 0 and 1 both load help.htm under different titles, while 2 and every other value
		// load TERMS_OF_USE.htm. Each page name is appended to Epic411_Constant.HelpURL.
		if(Epic411_Settings.helpStatus==0)
		{
			helpTitle.setText("Help");
			webview.loadUrl(Epic411_Constant.HelpURL + "help.htm");
		}
		else if(Epic411_Settings.helpStatus==1)
		{
			helpTitle.setText("Read Me");
			webview.loadUrl(Epic411_Constant.HelpURL + "help.htm");
		}else if(Epic411_Settings.helpStatus==2)
		{
			helpTitle.setText("Privacy Policy");
			webview.loadUrl(Epic411_Constant.HelpURL + "TERMS_OF_USE.htm");
		}else{
		helpTitle.setText("Term and Condtions");
		webview.loadUrl(Epic411_Constant.HelpURL + "TERMS_OF_USE.htm");
		}
		back= (Button)findViewById(R.id.backhelp);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		home= (Button)findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(Epic411_Help.this,Epic411_Home.class);
				// CLEAR_TOP finishes any activities above an existing Epic411_Home instance, so
				// the user returns to it instead of stacking another copy.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(new Intent(newIntent));
				finish();
			}
		});
		
       
		
	}
	
}
