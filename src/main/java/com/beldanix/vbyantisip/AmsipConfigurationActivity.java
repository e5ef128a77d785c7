/*
 * Builds a settings screen from two XML preference resources and adds a category that lists the
 * H.264 hardware encoders and decoders found by AmsipMediaCodecFinder. Each setting shows its
 * stored value as its summary. onCreate fills every summary once from the shared preferences and
 * falls back to a fixed text when a value is missing or does not parse. onSharedPreferenceChanged
 * applies the same per-key rules while the listener is registered, between onResume and onPause.
 * When the activity is finishing, onPause stops the layer and starts it again through the service
 * returned by AmsipService.getService(), if there is one.
 */
package com.beldanix.vbyantisip;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.amsip.AmsipMediaCodecInfo;
import com.ralrinia.epic411.R;

/**
 * The activity is its own change listener, so it must be registered and unregistered in step with
 * the lifecycle, or summaries stop updating.
 */
public class AmsipConfigurationActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Only the codec-count message uses this tag; the other log calls in this class pass a
     * separate literal tag.
     */
    static final String mTag = "AmsipConfigurationActivity";

    /**
     * Set in onCreate after both resources are added; onResume and onPause dereference it, so they
     * rely on onCreate having run first.
     */
    PreferenceScreen mPS_main;
	/**
	 * onCreate looks these up by key and casts them. Each key must exist in the XML resources with
	 * the matching preference type, because the summary code uses the results without a null
	 * check.
	 */
	EditTextPreference mETP_domain;
	EditTextPreference mETP_username;
	EditTextPreference mETP_password;
	EditTextPreference mETP_ringerduration;
	EditTextPreference mETP_identity;
	EditTextPreference mETP_outboundproxy;
	EditTextPreference mETP_stunserver;
	ListPreference mETP_transport;
	EditTextPreference mETP_interval;
	CheckBoxPreference mCBP_echocancellation;
	EditTextPreference mETP_outputgain_speakeroff;
	EditTextPreference mETP_inputgain_speakeroff;
	EditTextPreference mETP_outputgain_speakeron;
	EditTextPreference mETP_inputgain_speakeron;
	ListPreference mETP_camerafps;
	ListPreference mETP_videosize;
	ListPreference mETP_encryption;
    EditTextPreference mETP_threshold;
    EditTextPreference mETP_speed;
    EditTextPreference mETP_force;
    EditTextPreference mETP_sustain;
    
    /**
     * Unlike the fields above, these two lists are built in code. Their keys are the encoder and
     * decoder name keys read back in both summary routines.
     */
    ListPreference mLP_h264e;
    ListPreference mLP_h264d;
    /**
     * Must be a PreferenceScreen with key "key_videocodec_advanced" somewhere in the two inflated
     * resources, or the cast or the addPreference call below fails.
     */
    PreferenceScreen mPS_videocodec;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both resources are merged into one root screen, and the lookups below search that
        // combined tree. Both must be added before getPreferenceScreen and findPreference are
        // called.
        addPreferencesFromResource(R.xml.account_pref);
        addPreferencesFromResource(R.xml.advanced_pref);
        mPS_main = getPreferenceScreen();
        
        mPS_videocodec = (PreferenceScreen) mPS_main.findPreference("key_videocodec_advanced");
        // The category is attached to the sub-screen before the lists are added to it, so each
        // list gets the same preference manager and shared preferences when it joins the category.
        PreferenceCategory cat1 = new PreferenceCategory(this);
        cat1.setTitle("Hardware Codecs");
        mPS_videocodec.addPreference(cat1);
        
        //hw encoder
        {
	        mLP_h264e = new ListPreference(this);
	        mLP_h264e.setTitle("H264 Hardware Encoders");
	        mLP_h264e.setDialogTitle("H264 Hardware Encoders");
	        // With no encoders found, the list is still keyed and added, but it is disabled and
	        // has no entries.
	        if (AmsipMediaCodecFinder.AvcEncoders==null || AmsipMediaCodecFinder.AvcEncoders.size()<=0) {
	        	mLP_h264e.setEnabled(false);
	        } else {
	        	// The first encoder's label becomes the default value. For example, an encoder
	        	// named enc0 with COLOR_FormatYUV420SemiPlanar yields "enc0(NV12)", and a color
	        	// format that matches no branch yields "enc0(?)".
	        	AmsipMediaCodecInfo amci = AmsipMediaCodecFinder.AvcEncoders.get(0);
	        	String strcf = "?";
	    		// The first matching constant wins. Any color format not in this chain keeps the
	    		// "?" suffix.
	    		if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar )
	    			strcf = "YUV";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
	    			strcf = "YUVPP";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
	    			strcf = "NV12";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
	    			strcf = "YUVPPS";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
	    			strcf = "TIYUVPSP";
	    		else if(amci.mColorFormat==2130706433) // TI packed semi-planar, interlaced
	    			strcf = "TIYUVPSPI";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
	    			strcf = "QYUVSP";
	    		
	    		// The default takes effect when the list is attached by the addPreference call
	    		// below, and only if nothing is stored under the key yet.
	    		mLP_h264e.setDefaultValue(amci.info.getName()+"("+strcf+")");
	    		
	    		// Entries and values get one slot per encoder, in finder order, so the two arrays
	    		// always have the same length.
	    		int nb = AmsipMediaCodecFinder.AvcEncoders.size();
	    		CharSequence[] entries = new CharSequence[nb];
	    		CharSequence[] entryValues = new CharSequence[nb];
	    		Log.i(mTag, "codecCount = "+nb);
	    		
	    		// Recomputes the label for every encoder, including index 0 already labelled
	    		// above, using the same color-format chain.
	    		for (int i=0; i<nb; i++) {
	    			amci = AmsipMediaCodecFinder.AvcEncoders.get(i);
		        	strcf = "?";
		    		if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar )
		    			strcf = "YUV";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
		    			strcf = "YUVPP";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
		    			strcf = "NV12";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
		    			strcf = "YUVPPS";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
		    			strcf = "TIYUVPSP";
		    		else if(amci.mColorFormat==2130706433)
		    			strcf = "TIYUVPSPI";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
		    			strcf = "QYUVSP";
		    		
		    		// Entries and entry values are identical, so the stored preference is the full
		    		// display label with its suffix. The summary code later shows that string
		    		// unchanged.
		    		entries[i] = amci.info.getName()+"("+strcf+")";
		    		entryValues[i] = amci.info.getName()+"("+strcf+")";
	    		}
	    		mLP_h264e.setEntries(entries);
	    		mLP_h264e.setEntryValues(entryValues);
	    		
		        mLP_h264e.setEnabled(true); 
	        }
	        // The key is set after the entries. It must match the literal read in onCreate's
	        // summary code and in the encoder branch of onSharedPreferenceChanged.
	        mLP_h264e.setKey("key_h264_hardware_encoder_name");
	        cat1.addPreference(mLP_h264e); 
        }
        //hw decoder
        {
	        mLP_h264d = new ListPreference(this);
	        mLP_h264d.setTitle("H264 Hardware Decoders");
	        mLP_h264d.setDialogTitle("H264 Hardware Decoders");
	        // Mirrors the encoder block for decoders, except that it does not log the count. An
	        // empty or null decoder list leaves a disabled list with no entries.
	        if (AmsipMediaCodecFinder.AvcDecoders==null || AmsipMediaCodecFinder.AvcDecoders.size()<=0) {
	        	mLP_h264d.setEnabled(false); 
	        } else {
	        	AmsipMediaCodecInfo amci = AmsipMediaCodecFinder.AvcDecoders.get(0);
	        	String strcf = "?";
	    		if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar )
	    			strcf = "YUV";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
	    			strcf = "YUVPP";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
	    			strcf = "NV12";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
	    			strcf = "YUVPPS";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
	    			strcf = "TIYUVPSP";
	    		else if(amci.mColorFormat==2130706433)
	    			strcf = "TIYUVPSPI";
	    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
	    			strcf = "QYUVSP";
	    		
	    		// As for the encoder, this default is written only if no decoder name is stored
	    		// when the list is attached.
	    		mLP_h264d.setDefaultValue(amci.info.getName()+"("+strcf+")");
	    		
	    		int nb = AmsipMediaCodecFinder.AvcDecoders.size();
	    		CharSequence[] entries = new CharSequence[nb];
	    		CharSequence[] entryValues = new CharSequence[nb];
	    		
	    		for (int i=0; i<nb; i++) {
	    			amci = AmsipMediaCodecFinder.AvcDecoders.get(i);
		        	strcf = "?";
		    		if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar )
		    			strcf = "YUV";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
		    			strcf = "YUVPP";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
		    			strcf = "NV12";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
		    			strcf = "YUVPPS";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
		    			strcf = "TIYUVPSP";
		    		else if(amci.mColorFormat==2130706433)
		    			strcf = "TIYUVPSPI";
		    		else if(amci.mColorFormat==MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
		    			strcf = "QYUVSP";
		    		
		    		// The stored decoder value is again the full label, for example "dec0(YUV)".
		    		entries[i] = amci.info.getName()+"("+strcf+")";
		    		entryValues[i] = amci.info.getName()+"("+strcf+")";
	    		} 
	    		mLP_h264d.setEntries(entries);
	    		mLP_h264d.setEntryValues(entryValues);
	    		
	    		mLP_h264d.setEnabled(true);
	        }
    		// Must match the key used by the decoder summary code in both onCreate and
    		// onSharedPreferenceChanged.
    		mLP_h264d.setKey("key_h264_hardware_decoder_name");
	        cat1.addPreference(mLP_h264d); 
        }
        
        // The lookups run after both resources and the codec category are in place, so keys from
        // either resource are found from the root screen.
        mETP_domain = (EditTextPreference) mPS_main.findPreference("key_domain");
        mETP_username = (EditTextPreference) mPS_main.findPreference("key_username");
        mETP_password = (EditTextPreference) mPS_main.findPreference("key_password");
        mETP_ringerduration = (EditTextPreference) mPS_main.findPreference("key_ringer_duration");
        mETP_identity = (EditTextPreference) mPS_main.findPreference("key_identity");
        mETP_outboundproxy = (EditTextPreference) mPS_main.findPreference("key_outboundproxy");
        mETP_stunserver = (EditTextPreference) mPS_main.findPreference("key_stunserver");
        mETP_transport = (ListPreference) mPS_main.findPreference("key_protocol");
        mETP_interval = (EditTextPreference) mPS_main.findPreference("key_interval");
        mCBP_echocancellation = (CheckBoxPreference) mPS_main.findPreference("key_echocancellation");        
        mETP_outputgain_speakeroff = (EditTextPreference) mPS_main.findPreference("key_outputgain_speakeroff");
        mETP_inputgain_speakeroff = (EditTextPreference) mPS_main.findPreference("key_inputgain_speakeroff");       
        mETP_outputgain_speakeron = (EditTextPreference) mPS_main.findPreference("key_outputgain_speakeron");
        mETP_inputgain_speakeron = (EditTextPreference) mPS_main.findPreference("key_inputgain_speakeron");
        mETP_camerafps = (ListPreference) mPS_main.findPreference("key_video_fps");
        mETP_videosize = (ListPreference) mPS_main.findPreference("key_video_size");
        mETP_encryption = (ListPreference) mPS_main.findPreference("key_encryption");
        
        mETP_threshold = (EditTextPreference) mPS_main.findPreference("key_threshold");
        mETP_speed = (EditTextPreference) mPS_main.findPreference("key_speed");
        mETP_force = (EditTextPreference) mPS_main.findPreference("key_force");
        mETP_sustain = (EditTextPreference) mPS_main.findPreference("key_sustain");
                
        // "--" is shown when nothing is stored under the key; any stored string, including an
        // empty one, is shown as is.
        mETP_domain.setSummary(mPS_main.getSharedPreferences().getString("key_domain", "--"));
        mETP_username.setSummary(mPS_main.getSharedPreferences().getString("key_username", "--"));
        
        // The summary masks the password with one asterisk per character, so "abc" shows "***" and
        // an empty password shows an empty summary.
        if(mPS_main.getSharedPreferences().getString("key_password", "")!=null) {
        	int len = mPS_main.getSharedPreferences().getString("key_password", "").length();
        	String p = "";
        	for(int i=0; i<len; i++)
        		p = p.concat("*");
        	mETP_password.setSummary(p);
        }
        else
        	mETP_password.setSummary("");
        
        // The stored string is shown only if it parses as an int. "12" shows "12", while "abc" or
        // "1.5" throws and shows "40". Only the summary changes; the stored value is left as it
        // is.
        String val = mPS_main.getSharedPreferences().getString("key_ringer_duration", "40");
        if(val==null) {
        	mETP_ringerduration.setSummary("40");
        }
        else if(val!=null) {
        	try { 
        		Integer.valueOf(val); 
        		mETP_ringerduration.setSummary(val);
        	} catch (Exception e) {
        		mETP_ringerduration.setSummary("40");
        	}
        }
        
        mETP_identity.setSummary(mPS_main.getSharedPreferences().getString("key_identity", "--"));
        mETP_outboundproxy.setSummary(mPS_main.getSharedPreferences().getString("key_outboundproxy", "--"));
        mETP_stunserver.setSummary(mPS_main.getSharedPreferences().getString("key_stunserver", "--"));
        
        // The three transports are matched ignoring case, and the stored spelling is kept, so
        // "tcp" shows "tcp". Any other value, such as "SCTP", shows "UDP".
        val = mPS_main.getSharedPreferences().getString("key_protocol", "UDP");
        if(val==null) {
        	mETP_transport.setSummary("UDP");
        }
        else if(val.compareToIgnoreCase("UDP")==0 || val.compareToIgnoreCase("TCP")==0 || val.compareToIgnoreCase("TLS")==0) {
        	mETP_transport.setSummary(val);
        }
        else {
        	mETP_transport.setSummary("UDP");
        }
        
        // Same rule as the ringer duration: "600" shows "600", while "10m" fails Integer.valueOf
        // and shows "900".
        val = mPS_main.getSharedPreferences().getString("key_interval", "900");
        if(val==null) {
        	mETP_interval.setSummary("900");
        }
        else if(val!=null) {
        	try { 
        		Integer.valueOf(val); 
        		mETP_interval.setSummary(val);
        	} catch (Exception e) {
        		mETP_interval.setSummary("900");
        	}
        }
        
        // The checkbox summary reflects the stored boolean, which is false when absent, so a fresh
        // install shows "OFF".
        mCBP_echocancellation.setSummary(mPS_main.getSharedPreferences().getBoolean("key_echocancellation", false) ? "ON" : "OFF");
        
        
        // The gain fields use Float.valueOf, so they accept forms such as "2", "0.5", "1e-1" or
        // "1.5f", and even "NaN". Text such as "loud" falls back to "1.0".
        val = mPS_main.getSharedPreferences().getString("key_outputgain_speakeroff", "1.0");
        if(val==null) {
        	mETP_outputgain_speakeroff.setSummary("1.0");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_outputgain_speakeroff.setSummary(val);
        	} catch (Exception e) {
        		mETP_outputgain_speakeroff.setSummary("1.0");
        	}	
        }
        
        val = mPS_main.getSharedPreferences().getString("key_inputgain_speakeroff", "1.0");
        if(val==null) {
        	mETP_inputgain_speakeroff.setSummary("1.0");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_inputgain_speakeroff.setSummary(val);
        	} catch (Exception e) {
        		mETP_inputgain_speakeroff.setSummary("1.0");
        	}	
        }
        
        val = mPS_main.getSharedPreferences().getString("key_outputgain_speakeron", "1.0");
        if(val==null) {
        	mETP_outputgain_speakeron.setSummary("1.0");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_outputgain_speakeron.setSummary(val);
        	} catch (Exception e) {
        		mETP_outputgain_speakeron.setSummary("1.0");
        	}	
        }
        
        val = mPS_main.getSharedPreferences().getString("key_inputgain_speakeron", "1.0");
        if(val==null) {
        	mETP_inputgain_speakeron.setSummary("1.0");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_inputgain_speakeron.setSummary(val);
        	} catch (Exception e) {
        		mETP_inputgain_speakeron.setSummary("1.0");
        	}	
        }
        
        
        // Any stored rate is shown unchanged, with no check against the list's entry values.
        val = mPS_main.getSharedPreferences().getString("key_video_fps", "default");
        if(val==null) {
        	mETP_camerafps.setSummary("15");
        }
        else {
        	mETP_camerafps.setSummary(val);
        }
        
        // A stored "0" or "1" is an old-format size. Both the summary and the stored value are
        // rewritten to "default". This runs before onResume registers the listener, so the write
        // does not trigger onSharedPreferenceChanged here.
        val = mPS_main.getSharedPreferences().getString("key_video_size", "default");
        if(val==null) {
        	mETP_videosize.setSummary("default");
        }
        else if(val.compareToIgnoreCase("0")==0) {
        	Log.w("AmsipService", "old config found");
        	mETP_videosize.setSummary("default");
        	mETP_videosize.setValue("default");
        }
        else if(val.compareToIgnoreCase("1")==0) {
        	Log.w("AmsipService", "old config found");
        	mETP_videosize.setSummary("default");
        	mETP_videosize.setValue("default");
        }
        else {
        	mETP_videosize.setSummary(val);
        }
        
        // Only "RTP", "optional SRTP" and "SRTP" are accepted, ignoring case. Anything else shows
        // "RTP".
        val = mPS_main.getSharedPreferences().getString("key_encryption", "RTP");
        if(val==null) {
        	mETP_encryption.setSummary("RTP");
        }
        else if(val.compareToIgnoreCase("RTP")==0 
        		|| val.compareToIgnoreCase("optional SRTP")==0
        		|| val.compareToIgnoreCase("SRTP")==0) {
        	mETP_encryption.setSummary(val);
        }
        else {
        	mETP_encryption.setSummary("RTP");
        }
        
        // The threshold and speed fields parse as floats and both fall back to "0.02".
        val = mPS_main.getSharedPreferences().getString("key_threshold", "0.02");
        if(val==null) {
        	mETP_threshold.setSummary("0.02");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_threshold.setSummary(val);
        	} catch (Exception e) {
        		mETP_threshold.setSummary("0.02");
        	}	
        }
        
        val = mPS_main.getSharedPreferences().getString("key_speed", "0.02");
        if(val==null) {
        	mETP_speed.setSummary("0.02");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_speed.setSummary(val);
        	} catch (Exception e) {
        		mETP_speed.setSummary("0.02");
        	}	
        }
        
        // "75" or "50.5" is shown as is, while a non-numeric value shows "50.0".
        val = mPS_main.getSharedPreferences().getString("key_force", "50.0");
        if(val==null) {
        	mETP_force.setSummary("50.0");
        }
        else if(val!=null) {
        	try { 
        		Float.valueOf(val); 
        		mETP_force.setSummary(val);
        	} catch (Exception e) {
        		mETP_force.setSummary("50.0");
        	}	
        }
        
        // Sustain is checked as an int, unlike the float fields above it, so "300.0" fails and
        // shows "300".
        val = mPS_main.getSharedPreferences().getString("key_sustain", "300");
        if(val==null) {
        	mETP_sustain.setSummary("300");
        }
        else if(val!=null) {
        	try { 
        		Integer.valueOf(val); 
        		mETP_sustain.setSummary(val);
        	} catch (Exception e) {
        		mETP_sustain.setSummary("300");
        	}	
        }

        // When encoders exist, the default written at attach time is already stored, so this shows
        // that label. "default" appears when no encoder was found and nothing was ever stored.
        val = mPS_main.getSharedPreferences().getString("key_h264_hardware_encoder_name", "default");
        if(val==null) {
        	mLP_h264e.setSummary("default");
        }
        else {
        	mLP_h264e.setSummary(val);
        }

        val = mPS_main.getSharedPreferences().getString("key_h264_hardware_decoder_name", "default");
        if(val==null) {
        	mLP_h264d.setSummary("default");
        }
        else {
        	mLP_h264d.setSummary(val);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume, so summaries track edits made in the preference
        // dialogs while the screen is in front.
        mPS_main.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed before any restart work, so changes written after this point do
        // not reach the summaries.
        mPS_main.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        
        // The layer is restarted only when the activity is going away for good, not when another
        // activity merely covers it.
        if(this.isFinishing()) {
        	// With no service instance, the method returns and no restart happens.
        	IAmsipService _service = AmsipService.getService();
		    if(_service==null)
		    	return;
        	// The layer is stopped before it is started, so it runs again with the current stored
        	// settings. A negative start result is only logged and is not retried.
        	_service.StopAmsipLayer();
	    	int i = _service.StartAmsipLayer();
	    	if(i<0) {
	    		Log.e("AmsipService", "Unable to restart AmsipService");
	    	}
        }
    }

	/**
	 * Dispatches on the changed key and recomputes that one summary with the same fallback rules
	 * as onCreate. Keys with no branch are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("key_domain")) {
			mETP_domain.setSummary(sharedPreferences.getString(key, "--"));
		}
		else if(key.equals("key_username")) {
			mETP_username.setSummary(sharedPreferences.getString(key, "--"));
		}
		else if(key.equals("key_password")) {
	        // Same masking as in onCreate: the summary is one asterisk per stored character.
	        if(sharedPreferences.getString("key_password", "")!=null) {
	        	int len = sharedPreferences.getString("key_password", "").length();
	        	String p = "";
	        	for(int i=0; i<len; i++)
	        		p = p.concat("*");
	        	mETP_password.setSummary(p);
	        }
	        else
	        	mETP_password.setSummary("");
		}
		else if(key.equals("key_ringer_duration")) {
			// Reparses the new value, so "20" shows "20" and "x" shows "40".
			String val = sharedPreferences.getString(key, "40");
	        if(val==null) {
	        	mETP_ringerduration.setSummary("40");
	        }
	        else if(val!=null) {
	        	try { 
	        		Integer.valueOf(val); 
	        		mETP_ringerduration.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_ringerduration.setSummary("40");
	        	}	
	        }    
		}
		else if(key.equals("key_identity")) {
			mETP_identity.setSummary(sharedPreferences.getString(key, "--"));
		}
		else if(key.equals("key_outboundproxy")) {
			mETP_outboundproxy.setSummary(sharedPreferences.getString(key, "--"));
		}
		else if(key.equals("key_stunserver")) {
			mETP_stunserver.setSummary(sharedPreferences.getString(key, "--"));
		}
		else if(key.equals("key_protocol")) {
							
			// Same case-insensitive check as onCreate; "tls" shows "tls" and an unknown transport
			// shows "UDP".
			String val = sharedPreferences.getString(key, "UDP");
	        if(val==null) {
	        	mETP_transport.setSummary("UDP");
	        }
	        else if(val.compareToIgnoreCase("UDP")==0 || val.compareToIgnoreCase("TCP")==0 || val.compareToIgnoreCase("TLS")==0) {
	        	mETP_transport.setSummary(val);
	        }
	        else {
	        	mETP_transport.setSummary("UDP");
	        }
		}
		else if(key.equals("key_interval")) {	
			// The interval is checked again with Integer.valueOf and falls back to "900".
			String val = sharedPreferences.getString(key, "900");
	        if(val==null) {
	        	mETP_interval.setSummary("900");
	        }
	        else if(val!=null) {
	        	try { 
	        		Integer.valueOf(val); 
	        		mETP_interval.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_interval.setSummary("900");
	        	}	
	        }
		}
		else if(key.equals("key_echocancellation")) {
			// Updates the summary to "ON" or "OFF" as the box is toggled.
			mCBP_echocancellation.setSummary(sharedPreferences.getBoolean(key, false) ? "ON" : "OFF");
		}
		else if(key.equals("key_outputgain_speakeroff")) {
			// Each of the four gain branches reads its own key literal and falls back to "1.0"
			// when the value does not parse as a float.
			String val = sharedPreferences.getString("key_outputgain_speakeroff", "1.0");
	        if(val==null) {
	        	mETP_outputgain_speakeroff.setSummary("1.0");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_outputgain_speakeroff.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_outputgain_speakeroff.setSummary("1.0");
	        	}	
	        }
		}
		else if(key.equals("key_inputgain_speakeroff")) {
			String val = sharedPreferences.getString("key_inputgain_speakeroff", "1.0");
	        if(val==null) {
	        	mETP_inputgain_speakeroff.setSummary("1.0");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_inputgain_speakeroff.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_inputgain_speakeroff.setSummary("1.0");
	        	}	
	        }
		}
		else if(key.equals("key_outputgain_speakeron")) {
			String val = sharedPreferences.getString("key_outputgain_speakeron", "1.0");
	        if(val==null) {
	        	mETP_outputgain_speakeron.setSummary("1.0");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_outputgain_speakeron.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_outputgain_speakeron.setSummary("1.0");
	        	}	
	        }
		}
		else if(key.equals("key_inputgain_speakeron")) {
			String val = sharedPreferences.getString("key_inputgain_speakeron", "1.0");
	        if(val==null) {
	        	mETP_inputgain_speakeron.setSummary("1.0");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_inputgain_speakeron.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_inputgain_speakeron.setSummary("1.0");
	        	}	
	        }
		}
		else if(key.equals("key_video_fps")) {
			// Unlike onCreate, a null value here shows "default" rather than "15".
			String val = sharedPreferences.getString(key, "default");
	        if(val==null) {
	        	mETP_camerafps.setSummary("default");
	        }
	        else {
	        	mETP_camerafps.setSummary(val);
	        }
		}
		else if(key.equals("key_video_size")) {
			// This branch shows the stored size directly. The old "0" and "1" values are remapped
			// only in onCreate.
			String val = sharedPreferences.getString(key, "default");
	        if(val==null) {
	        	mETP_videosize.setSummary("default");
	        }
	        else {
	        	mETP_videosize.setSummary(val);
	        }
		}
		else if(key.equals("key_encryption")) {
			// Accepts the same three encryption modes as onCreate and otherwise shows "RTP".
			String val = sharedPreferences.getString(key, "RTP");
	        if(val==null) {
	        	mETP_encryption.setSummary("RTP");
	        }
	        else if(val.compareToIgnoreCase("RTP")==0 
	        		|| val.compareToIgnoreCase("optional SRTP")==0
	        		|| val.compareToIgnoreCase("SRTP")==0) {
	        	mETP_encryption.setSummary(val);
	        }
	        else {
	        	mETP_encryption.setSummary("RTP");
	        }
		}
		else if(key.equals("key_threshold")) {
			// The threshold and speed branches both fall back to "0.02" on a value that does not
			// parse as a float.
			String val = sharedPreferences.getString(key, "0.02");
	        if(val==null) {
	        	mETP_threshold.setSummary("0.02");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_threshold.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_threshold.setSummary("0.02");
	        	}	
	        }
		}
		else if(key.equals("key_speed")) {
			String val = sharedPreferences.getString(key, "0.02");
	        if(val==null) {
	        	mETP_speed.setSummary("0.02");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_speed.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_speed.setSummary("0.02");
	        	}	
	        }
		}else if(key.equals("key_force")) {
			// Float check with a fallback of "50.0"; for example, "abc" shows "50.0".
			String val = sharedPreferences.getString(key, "50.0");
	        if(val==null) {
	        	mETP_force.setSummary("50.0");
	        }
	        else if(val!=null) {
	        	try { 
	        		Float.valueOf(val); 
	        		mETP_force.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_force.setSummary("50.0");
	        	}	
	        }
		}else if(key.equals("key_sustain")) {
			// Int check with a fallback of "300"; for example, "2.5" shows "300".
			String val = sharedPreferences.getString(key, "300");
	        if(val==null) {
	        	mETP_sustain.setSummary("300");
	        }
	        else if(val!=null) {
	        	try { 
	        		Integer.valueOf(val); 
	        		mETP_sustain.setSummary(val);
	        	} catch (Exception e) {
	        		mETP_sustain.setSummary("300");
	        	}	
	        }
		}else if(key.equals("key_h264_hardware_encoder_name")) {
			// The summary shows the chosen list value, which is the full label with its
			// color-format suffix, for example "enc0(NV12)".
			String val = sharedPreferences.getString("key_h264_hardware_encoder_name", "default");
			if(val==null) {
	        	mLP_h264e.setSummary("default");
	        }
	        else {
	        	mLP_h264e.setSummary(val);
	        }
		}
		else if(key.equals("key_h264_hardware_decoder_name")) {
			// Same as the encoder branch, but for the decoder list, with "default" shown when the
			// value is null.
			String val = sharedPreferences.getString("key_h264_hardware_decoder_name", "default");
			if(val==null) {
	        	mLP_h264d.setSummary("default");
	        }
	        else {
	        	mLP_h264d.setSummary(val);
	        }
		}
	}

}
