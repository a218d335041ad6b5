/*
 * Drives the game and its quit screen under Robolectric from a fixed saved answer instead of a
 * server. Each test starts the game, runs pending main-looper work, starts LiveService and writes
 * the two-item response under the name the code reads. openQuitScreen presses back on the game and
 * builds the LiveActivity the game asked to start, so the row, button and open-flag tests all pass
 * through the game's back handling first.
 */
package com.QuaroVo.Live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarovo.ui.R;
import com.quarovo.RichGL.RichGLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	/**
	 * The %d fills the open value of liveOpen: 1 lets the quit screen open and 0 keeps it shut, as
	 * openFlagIsFalseWhenClosedOrOffline checks. Both items carry a packName, so installing one of
	 * them drops it from the list.
	 */
	private static final String RESPONSE = "{\"liveOpen\":{\"open\":%d},\"resourceList\":["
			+ "{\"iconUrl\":\"/icons/101.png\",\"downUrl\":\"http://live.example/down/101.apk\",\"resourceId\":\"101\","
			+ "\"sort\":\"1\",\"resourceName\":\"Fishing Star\",\"resourceType\":\"pkg\",\"packName\":\"com.quarovo.fishing\","
			+ "\"size\":\"3.2M\",\"intro\":\"Cast and catch.\",\"typeId\":\"1\",\"dt\":\"2013-05-02\"},"
			+ "{\"iconUrl\":\"/icons/102.png\",\"downUrl\":\"http://live.example/down/102.apk\",\"resourceId\":\"102\","
			+ "\"sort\":\"2\",\"resourceName\":\"Sky Racer\",\"resourceType\":\"pkg\",\"packName\":\"com.quarovo.skyracer\","
			+ "\"size\":\"5.6M\",\"intro\":\"Race planes.\",\"typeId\":\"4\",\"dt\":\"2013-05-09\"}]}";

	private RichGLActivity game;
	private LiveService service;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(RichGLActivity.class).setup().get();
		idle();
		service = Robolectric.setupService(LiveService.class);
		// Written after the game and service start, so each test begins with this two-item list
		// and open set to 1.
		LiveApi.writeData(String.format(RESPONSE, 1), "KooLive.dat");
	}

	@Test
	public void quitScreenListsTheSavedItems() {
		ListView list = openQuitScreen().findViewById(R.id.ListView01);
		assertEquals(2, list.getChildCount());
		assertRow(list, 0, "Fishing Star", "3.2M", "Cast and catch.");
		assertRow(list, 1, "Sky Racer", "5.6M", "Race planes.");
	}

	@Test
	public void tappingARowOpensItsDownloadPage() {
		ListView list = openQuitScreen().findViewById(R.id.ListView01);
		list.getChildAt(1).performClick();
		idle();
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The page address is downUrl, then ?, then the live info, then the item's resourceId and
		// its typeId as resourceType: for row 1 that gives 102 and 4, not pkg.
		assertEquals("http://live.example/down/102.apk?" + LiveApi.getLiveInfo() + "&resourceId=102&resourceType=4",
				browser.getDataString());
	}

	@Test
	public void exitQuitsTheGameAndCancelGoesBack() {
		LiveActivity quitScreen = openQuitScreen();
		quitScreen.findViewById(R.id.cancel).performClick();
		assertTrue(quitScreen.isFinishing());
		assertFalse(game.isFinishing());

		quitScreen = openQuitScreen();
		quitScreen.findViewById(R.id.exit).performClick();
		assertTrue(quitScreen.isFinishing());
		assertTrue(game.isFinishing());
		// Exit must also stop LiveService, seen as the next stopped service recorded on the game.
		assertEquals(LiveService.class.getName(),
				shadowOf(game).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void openFlagIsFalseWhenClosedOrOffline() {
		assertTrue(LiveApi.getOpenFlag());
		LiveApi.writeData(String.format(RESPONSE, 0), "KooLive.dat");
		assertFalse(LiveApi.getOpenFlag());

		LiveApi.writeData(String.format(RESPONSE, 1), "KooLive.dat");
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the flag is false even though the saved answer says open.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(LiveApi.getOpenFlag());
	}

	@Test
	public void installedItemIsLeftOutAndRecordedOnce() {
		PackageInfo fishing = new PackageInfo();
		fishing.packageName = "com.quarovo.fishing";
		shadowOf(game.getPackageManager()).installPackage(fishing);

		assertTrue(LiveApi.getOpenFlag());
		// Asked twice, yet the installed item 101 is recorded once and the service keeps only 102.
		assertTrue(LiveApi.getOpenFlag());
		assertEquals(1, service.getDatas().size());
		assertEquals("102", service.getDatas().get(0).getString("resourceId"));
		assertEquals("101", LiveApi.readData("KooLive.ins"));
	}

	private LiveActivity openQuitScreen() {
		game.onBackPressed();
		idle();
		// Robolectric only records startActivity, so the quit screen is built from the recorded
		// intent.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LiveActivity.class, started).setup().get();
	}

	/**
	 * Checks the name, size and intro texts of one row against the saved item.
	 */
	private static void assertRow(ListView list, int row, String name, String size, String intro) {
		assertEquals(name, ((TextView) list.getChildAt(row).findViewById(R.id.gameName)).getText().toString());
		assertEquals(size, ((TextView) list.getChildAt(row).findViewById(R.id.gameSize)).getText().toString());
		assertEquals(intro, ((TextView) list.getChildAt(row).findViewById(R.id.gameTag)).getText().toString());
	}

	private static void idle() {
		// Runs every task queued on the main looper, so posted work finishes before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
