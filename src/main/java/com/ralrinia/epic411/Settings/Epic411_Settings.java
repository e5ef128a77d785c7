/*
 * Android settings screen that loads the user's account settings from a SOAP web service, shows
 * them as checkboxes and a group name, and sends them back when Save is pressed. It also edits
 * local preferences without a server call: sound choices, SIP ringtone play flags, the SIP ringer
 * duration and a full set of SIP defaults. Deleting sent messages, received messages or the whole
 * account takes a confirmation dialog and then a password popup checked against the locally stored
 * password. All three server requests answer through the same getServerValues callback, and the
 * deleteMessage and getSettings fields, set just before each request, decide how that reply is
 * read. Static fields are set right before other activities are started.
 */
package com.ralrinia.epic411.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as the click listener for every button and checkbox, the web-service callback for all
 * requests, and the ringer spinner's selection listener.
 */
public class Epic411_Settings extends Activity implements View.OnClickListener, OnWebServiceProcessXML,
        AdapterView.OnItemSelectedListener {

    /**
     * Set to 0, 1 or 2 by the help, read-me and privacy buttons just before Epic411_Help is
     * started, so one activity class serves all three buttons.
     */
    public static int helpStatus = 0;
    /**
     * Set by the two sound buttons before Epic411_soundFiles opens; onResume then uses it to
     * refresh only the matching sound label.
     */
    public static boolean soundSetting = false; // Message or Request sound True
    /**
     * Set to 0 or 1 just before Epic411_RintoneSIP is started, matching the button pressed.
     */
    public static int SipRingFlag = 0; // SIP Ringtone 0, Ringtone Out-going 1


    private Button back, panicUpdated, help, changePassword, sip_default, sipRingtone, sipRingtoneOut;
    private Button readMe, privatePolicy, save, setMsgSound, setReqSound, deleteSent;
    private Button deleteReceived, deleteAccount, question, postStatus, groupNameBtn;
    private CheckBox WiFi, panicStatus, readMessages, sentMessages, HomeButtonHide, MessageSound, RequestSound, isPlayIncome, isPlayOut;
    /**
     * The "EpicORB" preference file holds sound file choices and the SIP play flags; SIP
     * connection keys live in the default shared preferences instead.
     */
    private SharedPreferences settingsfile;
    /**
     * getSettings is false while the first load is pending and true after Save, so a reply is read
     * as either loaded settings or a save acknowledgement; deleteMessage takes priority over both.
     */
    private boolean getSettings = false, questioncheck = false, deleteMessage = false;
    /**
     * Result property read from a delete reply; each delete button sets it together with
     * deleteMessageResponse before its dialog opens.
     */
    private String deleteParserMehtod = "DeleteAllMessagesResult";
    private String deleteMessageResponse = "";
    private int questionCheck = 0;
    private TextView msgSoundFile, ReqSoundFile, GROUPNAME, SIPRINGTONE, SIPRINGTONEOUT;
    private Spinner sipRinger;
    /**
     * Ringer durations are kept as strings because the spinner position is found by matching the
     * stored "key_ringer_duration" string; the default "40" sits at index 6.
     */
    private String[] ringer = new String[]{"10", "15", "20", "25", "30", "35", "40", "45", "50", "60", "70", "80", "90", "100"};

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orb_settings);
        // Mode 0 is Context.MODE_PRIVATE.
        settingsfile = getSharedPreferences("EpicORB", 0);
        try {
            // Cleared before the load request so its reply goes to parseSettingNotifications,
            // which fills the checkboxes and group name.
            getSettings = false;
            Epic411_Constant.GetUserSetting(Epic411_Constant.Epic411_DeviceId, this, this);
        } catch (Exception e) {
        }
        TextView userText = (TextView) findViewById(R.id.userName);
        // getrUserName falls back to "EpicORB", so the label is hidden only when the database
        // returns a blank name.
        String userName = getrUserName();
        if (userName.trim().length() > 0) userText.setText("You are Logged as: " + userName + "\n App Version Code: 27");
        else userText.setVisibility(View.GONE);

        // Back Button Code
        back = (Button) findViewById(R.id.backORBSetting);
        back.setOnClickListener(this);
        panicStatus = (CheckBox) findViewById(R.id.activate_panic);
        panicUpdated = (Button) findViewById(R.id.panic_upadated);
        panicUpdated.setOnClickListener(this);

        WiFi = (CheckBox) findViewById(R.id.activate_wifi);
        WiFi.setOnClickListener(this);
        save = (Button) findViewById(R.id.saveSettings);
        save.setOnClickListener(this);

        question = (Button) findViewById(R.id.question);
        question.setOnClickListener(this);
        help = (Button) findViewById(R.id.help);
        help.setOnClickListener(this);
        readMe = (Button) findViewById(R.id.readMe);
        readMe.setOnClickListener(this);
        privatePolicy = (Button) findViewById(R.id.Privacy);
        privatePolicy.setOnClickListener(this);
        setMsgSound = (Button) findViewById(R.id.setMsgSound);
        setMsgSound.setOnClickListener(this);
        setReqSound = (Button) findViewById(R.id.setReqSound);
        setReqSound.setOnClickListener(this);
        deleteSent = (Button) findViewById(R.id.del_sent);
        deleteSent.setOnClickListener(this);
        deleteReceived = (Button) findViewById(R.id.del_rec);
        deleteReceived.setOnClickListener(this);
        deleteAccount = (Button) findViewById(R.id.del_crd);
        deleteAccount.setOnClickListener(this);
        postStatus = (Button) findViewById(R.id.postStatus);
        postStatus.setOnClickListener(this);

        changePassword = (Button) findViewById(R.id.changePass);
        changePassword.setOnClickListener(this);

        sip_default = (Button) findViewById(R.id.sip_default);
        sip_default.setOnClickListener(this);
        groupNameBtn = (Button) findViewById(R.id.GroupNameBtn);
        groupNameBtn.setOnClickListener(this);

        sipRingtone = (Button) findViewById(R.id.sipRing);
        sipRingtone.setOnClickListener(this);
        sipRingtoneOut = (Button) findViewById(R.id.sipOutRing);
        sipRingtoneOut.setOnClickListener(this);

        MessageSound = (CheckBox) findViewById(R.id.activate_mesage);
        MessageSound.setOnClickListener(this);
        RequestSound = (CheckBox) findViewById(R.id.activate_request);
        RequestSound.setOnClickListener(this);
        readMessages = (CheckBox) findViewById(R.id.readMessage);
        readMessages.setOnClickListener(this);
        sentMessages = (CheckBox) findViewById(R.id.sentMessage);
        sentMessages.setOnClickListener(this);
        isPlayIncome = (CheckBox) findViewById(R.id.rintoneSip);
        isPlayIncome.setOnClickListener(this);
        isPlayOut = (CheckBox) findViewById(R.id.rintoneOutSip);
        isPlayOut.setOnClickListener(this);

        msgSoundFile = (TextView) findViewById(R.id.label_parent_msg);
        ReqSoundFile = (TextView) findViewById(R.id.label_parent_req);
        GROUPNAME = (TextView) findViewById(R.id.groupName);
        SIPRINGTONE = (TextView) findViewById(R.id.sipRingText);
        SIPRINGTONEOUT = (TextView) findViewById(R.id.sipRingOutText);
        HomeButtonHide = (CheckBox) findViewById(R.id.hideControl);
        HomeButtonHide.setOnClickListener(this);

        sipRinger = (Spinner) findViewById(R.id.sipRinger);
        ArrayAdapter<String> sipAdapter = new ArrayAdapter<String>(this,
                R.layout.my_normal_spinner_item_style, ringer);
        sipRinger.setAdapter(sipAdapter);
        sipRinger.setOnItemSelectedListener(this);

        SharedPreferences mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Restores the stored duration; with nothing stored, "40" selects position 6. The listener
        // is already attached, so a selection change writes the value back through onItemSelected.
        sipRinger.setSelection(sipAdapter.getPosition(mConfiguration.getString("key_ringer_duration", "40")));

        TextView youtube = (TextView) findViewById(R.id.youtube);
        String youTubeURL = "<a href='http://www.youtube.com/playlist?list=PL5dp_Ofu-bbF4IixdhO3hLDtfGahVHFOo'>Instructional Videos For EpicORB Basic Use - Youtube</a>";
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod is what makes
        // that span respond to taps.
        youtube.setText(Html.fromHtml(youTubeURL));
        youtube.setMovementMethod(LinkMovementMethod.getInstance());

        TextView vimeo = (TextView) findViewById(R.id.Vimeo);
        String VimeoURL = "<a href='http://vimeo.com/album/2696977'>Instructional Videos For EpicORB Basic Use - Vimeo</a>";
        vimeo.setText(Html.fromHtml(VimeoURL));
        vimeo.setMovementMethod(LinkMovementMethod.getInstance());

        // Fills both sound labels and the SIP ringtone rows once from stored preferences.
        setMessageSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after returning from the sound or ringtone pickers, so the labels show the
        // new choice.
        setMessage();
    }

    /**
     * Independent if checks compare v with each field in turn, and only the clicked view matches.
     */
    @Override
    public void onClick(View v) {
        if (v == sipRinger) {
            Toast.makeText(getApplicationContext(), "Working in Progress", Toast.LENGTH_LONG).show();
        }
        if (v == back) {
            finish();
        }
        if (v == save) {
            // Cleared so the save reply is not read as a delete reply, even if an earlier delete
            // dialog set it.
            deleteMessage = false;
            try {
                getSettings = true;
                // Sends the current checkbox states and the trimmed group name label; the local
                // static copies change only after the server answers "1".
                Epic411_Constant.AddEditUserSetting(Epic411_Constant.Epic411_DeviceId, panicStatus.isChecked(), true, WiFi.isChecked(),
                        MessageSound.isChecked(), RequestSound.isChecked(), readMessages.isChecked(), sentMessages.isChecked(), HomeButtonHide.isChecked(), GROUPNAME.getText().toString().trim(), this, this);
            } catch (Exception e) {
            }
        }
        if (v == panicUpdated) {
            startActivity(new Intent(this, Epic411_PanicSetting.class));
        }
        if (v == help) {
            // 0 selects the general help page in Epic411_Help.
            helpStatus = 0;
            startActivity(new Intent(this, Epic411_Help.class));
        }
        if (v == readMe) {
            helpStatus = 1;
            startActivity(new Intent(this, Epic411_Help.class));
        }
        if (v == privatePolicy) {
            helpStatus = 2;
            startActivity(new Intent(this, Epic411_Help.class));
        }

        if (v == question) {
            startActivity(new Intent(this, Epic411_SecurityQuestion.class));
        }

        if (v == setMsgSound) {
            // true means the message sound is being chosen, false means the request sound.
            soundSetting = true;
            startActivity(new Intent(this, Epic411_soundFiles.class));
        }

        if (v == setReqSound) {
            soundSetting = false;
            startActivity(new Intent(this, Epic411_soundFiles.class));
        }

        if (v == deleteSent) {
            // Sets the reply flag, parser name and success text before asking; flag 0 becomes
            // DeleteAllSentMessages in EnterPassword.
            deleteMessage = true;
            deleteParserMehtod = "DeleteAllSentMessagesResult";
            deleteMessageResponse = "All sent message deleted successfully!";
            deleteRequest(0, "Are you sure, You want to delete all sent messages?");
        }

        if (v == deleteReceived) {
            // Flag 1 maps to DeleteAllReceivedMessages in EnterPassword.
            deleteMessage = true;
            deleteParserMehtod = "DeleteAllReceivedMessagesResult";
            deleteMessageResponse = "All received message deleted successfully!";
            deleteRequest(1, "Are you sure, You want to delete all received messages?");

        }

        if (v == deleteAccount) {
            // Account deletion reads DeleteAllMessagesResult, the one result name that also makes
            // getServerValues clear local login data.
            deleteMessage = true;
            deleteParserMehtod = "DeleteAllMessagesResult";
            deleteMessageResponse = "EpicORB Account deleted successfully!";
            deleteRequest(2, "Are you sure, You want to delete EpicORB Account?");
        }
        if (v == postStatus) {
            // The share text and link are passed to Epic411_facebookPost through static fields of
            // Epic411_Constant.
            Epic411_Constant.facebookDis = "Hi all, I am " + getrUserName() + " on EpicORB and hope you will join me on EpiORB - find EpicORB on iTunes and Google Play Now!";
            Epic411_Constant.facebookLink = "https://play.google.com/store/apps/details?id=com.ralrinia.epic411";
            Epic411_Constant.appUserName = getrUserName();
            startActivity(new Intent(this, Epic411_facebookPost.class));
        }
        if (v == readMessages) {
            // The click has already toggled the checkbox; MesssagePassword keeps or reverts that
            // toggle.
            MesssagePassword(readMessages);
        }
        if (v == sentMessages) {
            MesssagePassword(sentMessages);
        }
        if (v == changePassword) {
            startActivity(new Intent(this, Epic411_ChangePassword.class));
        }
        if (v == sip_default) {
            SIPDefaultSetting();
        }
        if (v == sipRingtone) {
            // 0 means the incoming ringtone is being chosen in Epic411_RintoneSIP.
            SipRingFlag = 0;
            startActivity(new Intent(this, Epic411_RintoneSIP.class));
        }
        if (v == sipRingtoneOut) {
           SipRingFlag = 1;
            startActivity(new Intent(this, Epic411_RintoneSIP.class));
        }
        if (v==isPlayIncome){
            // Play flags are written at once to the preference file, unlike the other checkboxes,
            // which reach the server only on Save.
            SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
            editorsettingsfile.putBoolean(Epic411_Home.isPlayIncoming,isPlayIncome.isChecked());
            editorsettingsfile.commit();
        }
        if (v==isPlayOut){
            SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
            editorsettingsfile.putBoolean(Epic411_Home.isPlayOutgoing,isPlayOut.isChecked());
            editorsettingsfile.commit();
        }
        if(v==groupNameBtn){
            // A managed dialog: the activity builds it through onCreateDialog on the first call
            // and reuses that instance later.
            showDialog(0);
        }

    }

    /**
     * Handles every server reply; a trimmed result of "1" means success for both delete and save.
     */
    @Override
    public void getServerValues(SoapObject response, int id, boolean isOk) {
        if (deleteMessage) {
            // For example, a reply holding " 1 " trims to "1" and counts as success; any other
            // text shows the server error toast.
            if (Epic411_Constant.getResponse(response, deleteParserMehtod).trim().compareTo("1") == 0) {
                if (deleteParserMehtod.trim().compareTo("DeleteAllMessagesResult") == 0) {
                    try {
                        // Account deletion also removes the stored device id and remember-me data;
                        // failures are swallowed, so the success toast still appears.
                        Epic411_dataBase database = new Epic411_dataBase(getApplicationContext());
                        database.open();
                        database.deleteDeviceID();
                        database.DelRememberMe();
                        database.close();
                    } catch (Exception e) {
                    }
                }
                Toast.makeText(getApplicationContext(), deleteMessageResponse, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Server Error! Please try later", Toast.LENGTH_LONG).show();
            }
        } else {
            if (getSettings) {
                if (Epic411_Constant.getResponse(response, "AddEditUserSettingResult").trim().compareTo("1") == 0) {
                    Toast.makeText(getApplicationContext(), "Setting saved Successfully!", Toast.LENGTH_LONG).show();
                    // Copies the saved states into static fields of Epic411_Constant and
                    // Epic411_Home, so other screens see them without loading settings again.
                    Epic411_Constant.panicStatus = panicStatus.isChecked();
                    Epic411_Constant.profileUserCheck = WiFi.isChecked();
                    Epic411_Home.ReadMsgPassword = readMessages.isChecked();
                    Epic411_Home.SentMsgPassword = sentMessages.isChecked();
                    Epic411_Constant.isSocialHide = HomeButtonHide.isChecked();
                    SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
                    // The two sound flags are also kept in the local preference file.
                    editorsettingsfile.putBoolean(Epic411_Home.requestSound, RequestSound.isChecked());
                    editorsettingsfile.putBoolean(Epic411_Home.messageSound, MessageSound.isChecked());
                    editorsettingsfile.commit();
                    // The screen closes only when the save succeeds; on failure it stays open with
                    // the edits in place.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Neither flag is set, so this is the reply to the initial GetUserSetting request.
                parseSettingNotifications(response);
            }
        }
    }

    @Override
    public void setServerError(int id, String msg) {
    }

    // Parsing values for Message and request notification  Code
    private void parseSettingNotifications(SoapObject response) {
        try {
            // Reads the list under GetUserSettingResult > List; a missing node or wrong type ends
            // up in the catch below.
            SoapObject resultObject = (SoapObject) ((SoapObject) response.getProperty("GetUserSettingResult")).getProperty("List"); //getting List
            int elementCount = resultObject.getPropertyCount();  // get size of List
            if (elementCount > 0) {
                // Every record is applied in order, so if the list holds several, later records
                // overwrite earlier values.
                for (int i = 0; i < elementCount; i++) {
                    Object element = resultObject.getProperty(i);
                    SoapObject event_list = (SoapObject) element; // Fetch each element
                    // Each field is applied only when present; an absent field leaves the layout's
                    // default state.
                    if (event_list.getProperty("IsEmergencyContect") != null)
                        panicStatus.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("IsEmergencyContect").toString()));
                    if (event_list.getProperty("IsWifi") != null)
                        WiFi.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("IsWifi").toString()));
                    if (event_list.getProperty("MsgBeep") != null)
                        MessageSound.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("MsgBeep").toString()));
                    if (event_list.getProperty("RequstBeep") != null)
                        RequestSound.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("RequstBeep").toString()));
                    if (event_list.getProperty("IsReceivedPasswordOn") != null) {
                        readMessages.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("IsReceivedPasswordOn").toString()));
                    }
                    if (event_list.getProperty("IsSentPasswordOn") != null) {
                        sentMessages.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("IsSentPasswordOn").toString()));
                    }
                    if (event_list.getProperty("IsSocial") != null) {
                        HomeButtonHide.setChecked(Epic411_Constant.getBoolean(event_list.getProperty("IsSocial").toString()));
                    }
                    if (event_list.getProperty("Group_Name") != null) {
                        GROUPNAME.setText(event_list.getProperty("Group_Name").toString());
                    }
                }
            }
        } catch (Exception e) {
            // Save is disabled so the unloaded layout defaults cannot be sent back through
            // AddEditUserSetting.
            save.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Could not load settings! Please try later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the first entry of fetchUserNamePass, or "EpicORB" when the list is empty or the
     * database throws.
     */
    private String getrUserName() {
        String UserName = "EpicORB";
        try {
            Epic411_dataBase database = new Epic411_dataBase(getApplicationContext());
            database.open();
            ArrayList userList = database.fetchUserNamePass();
            if (userList.size() > 0) {
                UserName = userList.get(0).toString();
            }
            database.close();
        } catch (Exception e) {
        }
        return UserName;
    }

    /**
     * The stored value is an index string into soundFilesName; with nothing stored, "0" selects
     * the first name.
     */
    private void setMessage() {
        if (soundSetting)
            msgSoundFile.setText("Sound When Messages Waiting \n" + Epic411_Constant.soundFilesName[Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.messageSoundFile, "0"))]);
        else
            ReqSoundFile.setText("Sound When Request Waiting \n" + Epic411_Constant.soundFilesName[Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.requestSoundFile, "0"))]);
        displaySIPRingtone();
    }

    // Set Message and Request Sound as default
    private void setMessageSound() {
        // For example, a stored "3" is parsed by stringToInt and shows soundFilesName[3] under the
        // label text.
        msgSoundFile.setText("Sound When Messages Waiting \n" + Epic411_Constant.soundFilesName[Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.messageSoundFile, "0"))]);
        ReqSoundFile.setText("Sound When Request Waiting \n" + Epic411_Constant.soundFilesName[Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.requestSoundFile, "0"))]);
        displaySIPRingtone();
    }

    /**
     * Both play flags default to true when never stored.
     */
    private void displaySIPRingtone() {
        SIPRINGTONE.setText(Epic411_Constant.soundFilesName[Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.SIPRINGTONE, "0"))]);
        SIPRINGTONEOUT.setText(Epic411_Constant.soundFilesName[Epic411_Constant.stringToInt(settingsfile.getString(Epic411_Home.SIPRINTONEOUT, "0"))]);
        isPlayIncome.setChecked(settingsfile.getBoolean(Epic411_Home.isPlayIncoming,true));
        isPlayOut.setChecked(settingsfile.getBoolean(Epic411_Home.isPlayOutgoing, true));
    }

    /**
     * The dialog cannot be dismissed by Back or an outside touch; Yes opens the password popup
     * with delFlag, and No closes it without deleting.
     */
    private void deleteRequest(final int delFlag, String DeleteMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(DeleteMessage)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EnterPassword(delFlag);
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The click has already toggled the checkbox before this popup opens. A wrong or empty password
     * or Cancel flips it back, and a correct one keeps the new state. The new state reaches the
     * server only when Save is pressed.
     */
    private void MesssagePassword(final CheckBox messageStatus) {
        // Both password popups inflate the same ask_password layout into a PopupWindow sized to
        // its content.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.ask_password, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final EditText password = (EditText) popupView.findViewById(R.id.password);
        TextView view = (TextView) popupView.findViewById(R.id.ReportText);
        Button submit = (Button) popupView.findViewById(R.id.submit);
        Button cancel = (Button) popupView.findViewById(R.id.Cancel);
        // Focusable, so the password field can take keyboard input while the popup is shown.
        popupWindow.setFocusable(true);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (password.getText().toString().trim().length() > 0) {
                    // Both the typed and the stored password are trimmed before comparing.
                    if (password.getText().toString().trim().compareTo(getPassword().toString().trim()) == 0) {
                        Toast.makeText(getApplicationContext(), "Setting changed successfully!", Toast.LENGTH_LONG).show();
                    } else {
                        // A wrong or empty password, or Cancel, reverts the toggle through
                        // setChecked.
                        setChecked(messageStatus);
                        Toast.makeText(getApplicationContext(), "Password did not match! Please enter correct password.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    setChecked(messageStatus);
                    Toast.makeText(getApplicationContext(), "Password field cannot be left empty!", Toast.LENGTH_LONG).show();
                }
                // The popup closes in every case, so a new try starts from the checkbox again.
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChecked(messageStatus);
                popupWindow.dismiss();
            }
        });
        // The activate_wifi view only supplies a window token; the popup itself is centred on
        // screen.
        popupWindow.showAtLocation((View)findViewById(R.id.activate_wifi), Gravity.CENTER, 0, 0);
    }

    /**
     * Inverts the current state, which undoes the toggle made by the click.
     */
    private void setChecked(CheckBox messageStatus) {
        if (messageStatus.isChecked()) messageStatus.setChecked(false);
        else messageStatus.setChecked(true);
    }

    /**
     * Flag 0 maps to sent messages, 1 to received, and any other value to the whole account; the
     * reply comes back through getServerValues with deleteMessage set.
     */
    private void EnterPassword(final int deleteFlag) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.ask_password, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final EditText password = (EditText) popupView.findViewById(R.id.password);
        Button submit = (Button) popupView.findViewById(R.id.submit);
        Button cancel = (Button) popupView.findViewById(R.id.Cancel);
        popupWindow.setFocusable(true);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password.getText().toString().trim().length() > 0) {
                    // Only a matching password sends the request; otherwise a toast explains why
                    // and nothing is deleted.
                    if (password.getText().toString().trim().compareTo(getPassword().toString().trim()) == 0) {
                        String methodName = "";
                        if (deleteFlag == 0)
                            methodName = "DeleteAllSentMessages";
                        else if (deleteFlag == 1) methodName = "DeleteAllReceivedMessages";
                        else methodName = "DeleteAllMessages";
                        // This activity is passed as both context and callback, so the result
                        // arrives in getServerValues.
                        Epic411_Constant.DeleteMyMessages(Epic411_Constant.Epic411_DeviceId, methodName, Epic411_Settings.this, Epic411_Settings.this);
                    } else {
                        Toast.makeText(getApplicationContext(), "Password did not match! Please enter correct password.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Password field cannot be left empty!", Toast.LENGTH_LONG).show();
                }
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation((View)findViewById(R.id.activate_wifi), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns the second entry of fetchUserNamePass, or an empty string when nothing is stored or
     * the database throws.
     */
    private String getPassword() {
        String password = "";
        try {
            Epic411_dataBase database = new Epic411_dataBase(getApplicationContext());
            database.open();
            ArrayList userList = database.fetchUserNamePass();
            if (userList.size() > 0) {
                password = userList.get(1).toString();
            }
            database.close();
        } catch (Exception e) {
        }
        return password;
    }


    /**
     * After confirmation, overwrites the SIP connection, codec, media and ringer keys in the
     * default preferences with fixed values.
     */
    private void SIPDefaultSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Dp you want to set SIP default setting?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        try {
                            SharedPreferences.Editor lEditor = mConfiguration.edit();
                            try {
                                Epic411_dataBase database = new Epic411_dataBase(getApplicationContext());
                                database.open();
                                // If reading the SIP password throws, "key_password" keeps its old
                                // value while every other key is still written.
                                lEditor.putString("key_password", database.getSIPPassword());
                                database.close();
                            } catch (Exception e) {
                            }
                            lEditor.putString("key_domain", Epic411_Constant.sipDomain());
                            // The SIP username is the device id.
                            lEditor.putString("key_username", Epic411_Constant.Epic411_DeviceId);
                            lEditor.putString("key_protocol", "TCP");
                            lEditor.putBoolean("key_audiocodec_silkwb", false);
                            lEditor.putBoolean("key_audiocodec_opus", false);
                            lEditor.putBoolean("key_audiocodec_speex16", true);
                            lEditor.putBoolean("key_audiocodec_isac16", false);
                            lEditor.putBoolean("key_audiocodec_g722", false);
                            lEditor.putBoolean("key_audiocodec_silknb", false);
                            lEditor.putBoolean("key_audiocodec_speex8", false);
                            lEditor.putBoolean("key_audiocodec_ilbc", false);
                            lEditor.putBoolean("key_audiocodec_g729", false);
                            lEditor.putBoolean("key_audiocodec_gsm", true);
                            lEditor.putBoolean("key_audiocodec_pcmu", false);
                            lEditor.putBoolean("key_audiocodec_pcma", false);
                            lEditor.putBoolean("key_agc", true);
                            lEditor.putBoolean("key_noisesuppression", true);
                            lEditor.putBoolean("key_highpassfilter", true);
                            lEditor.putBoolean("key_echocancellation", true);
                            lEditor.putBoolean("key_haveearpiecemode", true);
                            lEditor.putBoolean("key_videocodec_vp8", true);
                            lEditor.putBoolean("key_videocodec_h264", false);
                            lEditor.putBoolean("key_videocodec_mp4v", false);
                            lEditor.putBoolean("key_videocodec_h2631998", false);

                            lEditor.putString("key_videouploadrate", "256");
                            lEditor.putString("key_videodownloadrate", "256");
                            lEditor.putString("key_encryption", "SRTP");

                            // "15" equals ringer[1], so setSelection(1) below keeps the spinner in
                            // step with the stored value.
                            lEditor.putString("key_ringer_duration", "15");
                            lEditor.putString("key_stunserver", "stun.freeswitch.org");

                            lEditor.commit();
                            sipRinger.setSelection(1);
                        } catch (Exception e) {
                            // Any failure is only logged, and the spinner keeps its old position.
                            Log.e("EpicORB Voice == ", e.toString());
                        }
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the chosen string from sipRinger rather than the position argument and commits it at
     * once, so no Save is needed.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        SharedPreferences mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor lEditor = mConfiguration.edit();
        Log.e("Value  == ", sipRinger.getSelectedItem().toString());
        lEditor.putString("key_ringer_duration", sipRinger.getSelectedItem().toString());
        lEditor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }


    /**
     * Only id 0 is requested; OK copies a non-blank trimmed name into the label, and the name
     * reaches the server only when Save is pressed.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        final EditText GroupName = (EditText) textEntryView.findViewById(R.id.groupNameEdit);

        return new AlertDialog.Builder(this).setIcon(R.drawable.icon_launch)
                .setTitle("Enter GroupName.").setView(textEntryView)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A blank entry keeps the previous label and shows a toast instead.
                        if(GroupName.getText().toString().trim().length()>0)
                           GROUPNAME.setText(GroupName.getText().toString().trim());
                        else
                            Toast.makeText(getApplicationContext(),"Please enter group name!",Toast.LENGTH_LONG).show();
                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }
}
