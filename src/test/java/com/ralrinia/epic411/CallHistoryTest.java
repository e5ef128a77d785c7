/*
 * Robolectric test of the call-history tab on the calls page: one answered outgoing call and one
 * missed incoming call are made with simulated phones from VoiceCallTest. The test then checks the
 * rows, their icons, calling back and deleting a single entry, and clearing the whole log from the
 * menu. Rows are compared as screen text against a regular expression, waiting until the list
 * matches.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TabHost;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.PageActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
	@After
	public void stopService() {
		// Reuses VoiceCallTest's teardown so no SIP service is left running into the next test.
		new VoiceCallTest().stopService();
	}

	/** Waits until the history list shows these lines (each row's address, then its description). */
	private static ListView shows(final PageActivity page, final String lines) throws Exception {
		final ListView list = (ListView) page.findViewById(R.id.ListView_calllogs);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// lines is a regular expression over the list's whole text, so a partial match
				// never passes.
				return AppRun.screenText(list).matches(lines);
			}
		});
		return list;
	}

	/** Taps the row and the popup's button, and confirms. */
	private static void choose(ListView list, int row, int button) {
		list.performItemClick(list.getChildAt(row), row, 0);
		VoiceCallTest.popup(button).performClick();
		// Both the delete and call actions ask for confirmation, which is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void historyListsCallsCallsBackAndDeletes() throws Exception {
		String[] ids = VoiceCallTest.friends("ann15h", "bob15h", "cat15h");
		AmsipTask bob = VoiceCallTest.phone(ids[1]), cat = VoiceCallTest.phone(ids[2]);
		VoiceCallTest.call(VoiceCallTest.callList("ann15h", 2), 1, bob);
		PageActivity page = PageActivity.getPageActivity();
		// Keeps the call up for at least a second so its row shows a duration in seconds.
		Thread.sleep(1000);
		page.findViewById(R.id.Button_hang).performClick();
		VoiceCallTest.event(bob, "closed");
		int cid = cat.amsessionstart(VoiceCallTest.uri(ids[0]));
		VoiceCallTest.event(cat, "ringing");
		// Stopping with SIP status 486 (Busy Here) ends the ringing call unanswered, so it is
		// logged as missed.
		cat.amsessionstop(cid, cid, 486);
		VoiceCallTest.waitLog("Missed call");
		((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		String today = "today at \\d+:\\d+ ";
		// Newest entry first: the missed call from cat, then the earlier call to bob with its
		// duration.
		ListView list = shows(page, VoiceCallTest.uri(ids[2]) + "\n" + today + "Missed call\n" + VoiceCallTest.uri(ids[1]) + ".*\n" + today + "\\d seconds \n");
		assertEquals(R.drawable.icon_arrow_left_red, VoiceCallTest.resource(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.clitem_img)).getDrawable()));
		assertEquals(R.drawable.icon_arrow_right_green, VoiceCallTest.resource(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.clitem_img)).getDrawable()));
		choose(list, 0, R.id.delete);
		shows(page, VoiceCallTest.uri(ids[1]) + ".*\n" + today + "\\d seconds \n");
		// Calling back the remaining row sends a new invite to bob and sets the callee's device
		// id.
		choose(list, 0, R.id.call);
		assertTrue(VoiceCallTest.event(bob, "invite").remoteUri.contains(ids[0]));
		assertEquals(ids[1], EpicORB411Call.SIPtoDeviceId);
		((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The call-back adds a second row, so two entries are expected before the whole log is
		// cleared.
		shows(page, "(sip:.*\n" + today + ".*\n){2}");
		shadowOf(page).clickMenuItem(R.id.menu_deletecalllogs);
		shows(page, "");
	}
}
