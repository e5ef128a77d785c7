/*
 * Robolectric tests of photo albums: creating an album and adding photos from the upload screen,
 * rejecting a repeated album name, read-only viewing of a friend's albums, and the large and
 * full-size photo views. Albums are seeded by calling the service directly as the owner's phone
 * would, and results are read back from the service with GetAlbumPhoto. Screens are reached by
 * button presses and list taps, and tests wait on the main looper until lists and grids fill. The
 * user, image and navigation helpers come from ProfileTest.
 */
package com.ralrinia.epic411;

import static com.ralrinia.epic411.AppRun.call;
import static com.ralrinia.epic411.ProfileTest.go;
import static com.ralrinia.epic411.ProfileTest.png;
import static com.ralrinia.epic411.ProfileTest.settle;
import static com.ralrinia.epic411.ProfileTest.takePicture;
import static com.ralrinia.epic411.ProfileTest.text;
import static com.ralrinia.epic411.ProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrinia.epic411.Profile.Epic411_Album;
import com.ralrinia.epic411.Profile.Epic411_AlbumList;
import com.ralrinia.epic411.Profile.Epic411_AlbumViewImages;
import com.ralrinia.epic411.notifications.Epic411_SendBanner;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	@Before
	public void server() throws Exception {
		// Each test gets a running service with the app's URLs pointed at it.
		AppRun.startServer();
	}

	/** An album of the user with this many photos, as their phone uploads them; gives the photos' URLs. */
	private static List<String> album(String deviceId, String name, int photos) throws Exception {
		// AddEditAlbum with album id "0" creates the album together with its first, red photo, so
		// even a request for 0 photos yields one.
		call("AddEditAlbum", "strAlbumId", "0", "strAlbumName", name, "strDeviceId", deviceId, "strPhoto", png(Color.RED));
		// Later photos are green and go through UploadAlbumPhoto; with photos 3 the loop adds two,
		// giving three in all.
		for (int i = 1; i < photos; i++)
			call("UploadAlbumPhoto", "strAlbumId", "0", "strAlbumName", name, "strDeviceId", deviceId, "strPhoto", png(Color.GREEN));
		return urls(deviceId, name);
	}

	private static List<String> urls(String deviceId, String name) throws Exception {
		List<String> urls = new ArrayList<String>();
		// Only page 0 of the album's photos is read; the Photo property of each list entry is its
		// URL.
		SoapObject list = (SoapObject) ((SoapObject) call("GetAlbumPhoto",
				"AlbumName", name, "DeviceId", deviceId, "pageindex", "0").getProperty("GetAlbumPhotoResult")).getProperty("List");
		for (int i = 0; i < list.getPropertyCount(); i++)
			urls.add(((SoapObject) list.getProperty(i)).getProperty("Photo").toString());
		return urls;
	}

	private static Epic411_AlbumList albums(Activity from, int button, int count) throws Exception {
		// The album list loads in the background, so it is settled before its row count is
		// checked.
		Epic411_AlbumList list = go(from, button);
		settle();
		assertEquals(count, ((ListView) list.findViewById(R.id.albumList)).getAdapter().getCount());
		return list;
	}

	/** Taps the album row and gives the popup's button. */
	private static View popup(Epic411_AlbumList list, int row, int button) {
		((ListView) list.findViewById(R.id.albumList)).performItemClick(null, row, row);
		// The row tap opens a popup whose buttons differ by owner, so the latest popup is searched
		// for the requested button.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
	}

	private static Epic411_Album photos(Epic411_AlbumList list, int row, final int count) throws Exception {
		popup(list, row, R.id.ViewImages).performClick();
		final Epic411_Album album = AppRun.open(AppRun.nextStarted());
		// The grid's adapter is set only when the photo list arrives, so the wait checks for a
		// non-null adapter before counting.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.gridview);
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		});
		return album;
	}

	private static Epic411_AlbumViewImages large(Epic411_Album album, int photo) throws Exception {
		((AdapterView<?>) album.findViewById(R.id.gridview)).performItemClick(null, photo, photo);
		return AppRun.open(AppRun.nextStarted());
	}

	@Test
	public void albumIsCreatedAndGetsPhotos() throws Exception {
		user("al_ann");
		Epic411_Home home = AppRun.logIn("al_ann", "pw");
		// A new user's album list starts empty, and its upload button opens the upload screen
		// titled "Upload Photo".
		Epic411_SendBanner banner = go(albums(home, R.id.myPhotos, 0), R.id.upload);
		assertEquals("Upload Photo", text(banner, R.id.title));
		((EditText) banner.findViewById(R.id.discription)).setText("Trip");
		takePicture(banner, R.id.browsePhoto, Color.BLUE);
		banner.findViewById(R.id.uploadPic).performClick();
		AppRun.waitForToast("Album Created successfully.");

		Epic411_AlbumList list = albums(home, R.id.myPhotos, 1);
		popup(list, 0, R.id.uploadPhoto).performClick();
		banner = AppRun.open(AppRun.nextStarted());
		// Uploading from an existing album's popup opens the same screen with the album name
		// already filled in.
		assertEquals("Trip", text(banner, R.id.discription));
		takePicture(banner, R.id.browsePhoto, Color.GREEN);
		banner.findViewById(R.id.uploadPic).performClick();
		AppRun.waitForToast("Photo Inserted successfully!");
		// The album now holds the creation photo plus the one just uploaded.
		photos(list, 0, 2);
	}

	@Test
	public void albumNameIsTakenOnce() throws Exception {
		String me = user("al_bob");
		album(me, "Home", 1);
		Epic411_SendBanner banner = go(albums(AppRun.logIn("al_bob", "pw"), R.id.myPhotos, 1), R.id.upload);
		((EditText) banner.findViewById(R.id.discription)).setText("home");
		banner.findViewById(R.id.uploadPic).performClick();
		AppRun.waitForToast("Album with same name already exist!");
		// The rejected upload left the existing album with its single photo.
		assertEquals(1, urls(me, "Home").size());
	}

	@Test
	public void anotherUsersAlbumsAreReadOnly() throws Exception {
		String me = user("al_cat"), friend = user("al_dan");
		album(me, "Mine", 1);
		album(friend, "Beach", 2);
		// The friend's profile lists only the friend's album, not the viewer's own.
		Epic411_AlbumList list = albums(ProfileTest.friendsProfile(me, friend), R.id.phot_tag, 1);
		assertEquals("Beach", ((TextView) ((ListView) list.findViewById(R.id.albumList)).getAdapter()
				.getView(0, null, null).findViewById(R.id.albumName)).getText().toString());
		// On another user's albums, every way to add or delete a photo is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.upload).getVisibility());
		assertEquals(View.GONE, popup(list, 0, R.id.uploadPhoto).getVisibility());
		assertEquals(View.GONE, large(photos(list, 0, 2), 1).findViewById(R.id.delImage).getVisibility());
	}

	@Test
	public void largeViewOpensOnTheTappedPhotoAndDeletesTheShownOne() throws Exception {
		String me = user("al_eve");
		List<String> urls = album(me, "Zoo", 3);
		// Opens the three-photo album's large view on the middle photo, index 1.
		Epic411_AlbumViewImages view = large(photos(albums(AppRun.logIn("al_eve", "pw"), R.id.myPhotos, 1), 0, 3), 1);
		Gallery gallery = (Gallery) view.findViewById(R.id.myGallery);
		assertEquals(3, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		// Moving the gallery to the last photo makes it the one the delete button removes.
		gallery.setSelection(2);
		view.findViewById(R.id.delImage).performClick();
		AppRun.waitForToast("Photo deleted successfully!");
		assertEquals(Epic411_Album.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// Only the third photo is gone; the first two keep their order and URLs.
		assertEquals(urls.subList(0, 2), urls(me, "Zoo"));
	}

	@Test
	public void photoOfALargeAlbumOpensUnscrolled() throws Exception {
		album(user("al_fay"), "Many", 40);
		// Tapping the last of 40 photos checks the gallery opens on index 39 rather than at the
		// start.
		Epic411_AlbumViewImages view = large(photos(albums(AppRun.logIn("al_fay", "pw"), R.id.myPhotos, 1), 0, 40), 39);
		assertEquals(39, ((Gallery) view.findViewById(R.id.myGallery)).getSelectedItemPosition());
	}

	@Test
	public void photoIsShownFullSize() throws Exception {
		album(user("al_gus"), "One", 1);
		Epic411_AlbumViewImages view = large(photos(albums(AppRun.logIn("al_gus", "pw"), R.id.myPhotos, 1), 0, 1), 0);
		((Gallery) view.findViewById(R.id.myGallery)).performItemClick(null, 0, 0);
		final Epic411_DisplayImage full = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) full.findViewById(R.id.UserImage)).getDrawable() != null;
			}
		});
	}
}
