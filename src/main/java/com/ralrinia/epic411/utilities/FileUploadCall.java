/*
 * Background thread that posts a recorded video as a multipart request to
 * Epic411_Constant.UploadURL, then hands the server reply back through a Handler. run calls
 * postPage on the worker thread, dismisses the progress dialog and sends message 2. handleMessage
 * answers that message by passing the lowercased reply to Epic411_VideoNotificationsList.value
 * and, when the reply is non-empty, deleting the CameraActScreen recordings folder.
 */
package com.ralrinia.epic411.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_VideoNotificationsList;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUploadCall extends Thread {

	private UploadListener uploadListener = null;
	private String url = null;
	private Context context;
	private String tag = getClass().getSimpleName();
	private int index = 0;
	Upload upload = null;
	String toDevcieid;
	File filePath;
	private ProgressDialog progressSign;
	public String response = "";
	String location;

	public FileUploadCall(Upload upload, String toDevcieid, File filePath,
			ProgressDialog progressSign, Context context) {
		this.url = url;
		this.upload = upload;
		this.toDevcieid = toDevcieid;
		this.filePath = filePath;
		this.progressSign = progressSign;
		this.context = context;
	}

	/**
	 * The Handler is created with the constructing thread's Looper, so the object must be built on
	 * a thread that has one; handleMessage then runs on that thread, not on the upload thread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Epic411_VideoNotificationsList.value(response.toLowerCase(), context);
				// An empty reply, which postPage returns on network errors, keeps the local
				// recordings.
				if (response.length() > 0) {
					Epic411_Constant.DeleteRecursive(new File(CameraActScreen.ROOT_DIR));
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void run() {
		response = postPage(upload, toDevcieid, filePath.getPath(), location);
		progressSign.dismiss();
		Log.e("Response ============ ", response);
		// The message is sent only after response is set, so the handler reads the finished reply.
		mHandler.sendEmptyMessage(2);
		super.run();
	}

	/**
	 * Builds and sends the request and returns the response body as a string, or "" if an
	 * encoding, protocol or I/O error occurs.
	 */
	public String postPage(Upload upload, String toDevcieid, String FilePath,
			String location) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				Epic411_Constant.UploadURL);
		ResponseHandler<String> response_handler = new BasicResponseHandler();
		String response = "";
		HttpResponse httpResponse = null;

		try {
			MultipartEntity Mentity = new MultipartEntity();
			// Form fields are added only when the Upload holds an existing regular file; otherwise
			// an empty multipart body is still posted.
			if (upload.getFileAudio() != null) {
				if (upload.getFileAudio().isFile()) {
					// The full path string is used as the part's file name, and the part is sent
					// as video/mp4.
					ContentBody cbFile = new FileBody(upload.getFileAudio(), FilePath,
							"video/mp4", "UTF-8");
					StringBody FromDeviceID = new StringBody(
							Epic411_Constant.Epic411_DeviceId);
					StringBody ToDeviceID = new StringBody(toDevcieid);
					Mentity.addPart("MessageType", new StringBody("Video"));
					Mentity.addPart("FromDeviceID", FromDeviceID);
					Mentity.addPart("ToDeviceID", ToDeviceID);
					Mentity.addPart("Msg", cbFile);
					Mentity.addPart("MsgSubject", new StringBody(
							"MessageSubject"));
					Mentity.addPart("CurMsgStatus", new StringBody("0"));
					Mentity.addPart("intMessageID", new StringBody(
							Epic411_Constant.messageId));
					Mentity.addPart("PrevMsgStatus", new StringBody(
							Epic411_Constant.messageStatus));
					Mentity.addPart("EStoreID", new StringBody(
							Epic411_GetStoreType.StoreCatId));
					Log.e("Ispublic", "" + Epic411_Constant.IsPublicStatus);
					// Sends the static public flag toggled in CameraActScreen as "true" or
					// "false".
					Mentity.addPart("isPublic", new StringBody(String
							.valueOf(Epic411_Constant.IsPublicStatus)));
					Log.e("DataSending==============", cbFile.getFilename());
					Log.e("Request === ", Mentity.toString());
				}
			}

			httppost.setEntity(Mentity);
			// Execute HTTP Post Request

			httpResponse = httpclient.execute(httppost);

			HttpEntity resEntity = httpResponse.getEntity();
			response = EntityUtils.toString(resEntity);
			Log.e("Response =============", response);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		} catch (ClientProtocolException e) {

			Log.i("tag", "ClientProtocolException : " + e);

		} catch (IOException e) {
			Log.i("tag", "IOException : " + e);

		}
		// Reached after success and after each caught exception, since the catch blocks fall
		// through to here.
		httpclient.getConnectionManager().shutdown();
		return response;
	}
}
