/*
 * Turns on crash reporting when the app starts: the annotation sets where reports go and which
 * fields they hold, and onCreate starts the reporter before the rest of startup.
 */
package com.beldanix.vbyantisip;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
formKey = "",
formUri = "https://crash-reports.example/report.php",
formUriBasicAuthLogin="CRASH_REPORT_LOGIN",
formUriBasicAuthPassword="CRASH_REPORT_PASSWORD",
customReportContent = { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.BUILD, ReportField.STACK_TRACE })

public class AmsipApplication extends Application {
	
  @Override
  public void onCreate() {
    // The following line triggers the initialization of ACRA
	try{
	    // Any exception from setting up the reporter is ignored, so the app still starts without
	    // crash reporting.
	    ACRA.init(this);
	} catch(Exception e) { }
    super.onCreate();
  }
}
