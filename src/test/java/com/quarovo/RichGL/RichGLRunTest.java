/*
 * Runs the whole path once against a real local server: the game starts with a launch URL pointing
 * at it, LiveService fetches and saves the answer and its icons, and the back key then shows the
 * saved list. startServer picks a free port and waits until the Python stub prints its first line,
 * after which a thread echoes and collects the rest for the request checks.
 */
package com.quarovo.RichGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarovo.ui.R;
import com.QuaroVo.Live.LiveActivity;
import com.QuaroVo.Live.LiveApi;
import com.QuaroVo.Live.LiveService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start run: the game under Robolectric against stubs/live_server.py on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RichGLRunTest {
	/**
	 * The app's private files directory under Robolectric; it is emptied before the run so no file
	 * left by an earlier run is there.
	 */
	private static final File APP_DIR = new File("/data/data/com.quarovo.RichGL/");

	private Process server;
	private int port;
	/**
	 * StringBuffer because the reader thread appends while the test thread reads.
	 */
	private final StringBuffer serverOut = new StringBuffer();

	@Before
	public void startServer() throws Exception {
		// Binding port 0 lets the system choose a free port; the socket is closed again so the
		// server can take it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder("python3", "stubs/live_server.py", String.valueOf(port))
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until the server prints its first line, so no request is sent before it listens.
		System.out.println(out.readLine()); // printed once the server listens
		new Thread(() -> out.lines().forEach(line -> {
			System.out.println(line);
			serverOut.append(line).append('\n');
		})).start();
	}

	@After
	public void stopServer() {
		// Kills the server process so it does not outlive the test.
		server.destroy();
	}

	@Test
	public void backOffersTheServersGamesLessTheInstalledOne() throws Exception {
		APP_DIR.mkdirs();
		for (File old : APP_DIR.listFiles()) {
			old.delete();
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo fishing = new PackageInfo();
		fishing.packageName = "com.quarovo.fishing";
		shadowOf(app.getPackageManager()).installPackage(fishing);

		// The URL extra replaces LiveApi.LIVE_PATH, so the game asks the local server.
		Intent launch = new Intent(app, RichGLActivity.class)
				.putExtra(LiveApi.URL, "http://127.0.0.1:" + port + "/weblive/live/live.do?");
		RichGLActivity game = Robolectric.buildActivity(RichGLActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The device's part: Robolectric only records startService.
		Robolectric.buildService(LiveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		JSONArray resources = awaitAnswerAndIcons(app);
		// The collected output is the failure message, so a failed check shows the server's log.
		assertTrue(serverOut.toString(), serverOut.indexOf("\"chid\": 1001") > 0);
		assertTrue(serverOut.indexOf("\"os\": \"android\"") > 0);
		assertTrue(serverOut.indexOf("com.quarovo.fishing") > 0);
		assertEquals(2, resources.length());

		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		LiveActivity quitScreen = Robolectric.buildActivity(LiveActivity.class, started).setup().get();
		ListView list = quitScreen.findViewById(R.id.ListView01);
		// Two rows, Sky Racer first and Game News second, and none for the installed fishing game.
		assertEquals(2, list.getChildCount());
		assertEquals("Sky Racer", ((TextView) list.getChildAt(0).findViewById(R.id.gameName)).getText().toString());
		assertEquals("Game News", ((TextView) list.getChildAt(1).findViewById(R.id.gameName)).getText().toString());

		quitScreen.findViewById(R.id.exit).performClick();
		assertTrue(game.isFinishing());
		assertEquals(LiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Waits for the saved answer of the server and for every icon it names, and returns its list. */
	private static JSONArray awaitAnswerAndIcons(Application app) throws Exception {
		// 200 tries 100 ms apart make the 20 s limit named in the error below.
		for (int tries = 0; tries < 200; tries++) {
			Thread.sleep(100);
			if (!app.getFileStreamPath("KooLive.dat").exists()) {
				continue;
			}
			JSONArray resources = new JSONObject(LiveApi.readData("KooLive.dat")).getJSONArray("resourceList");
			boolean saved = true;
			for (int i = 0; i < resources.length(); i++) {
				// One missing icon turns saved false through &=, so the loop waits another round.
				saved &= LiveApi.isExistsFile(resources.getJSONObject(i).getString("iconUrl"));
			}
			if (saved) {
				return resources;
			}
		}
		throw new AssertionError("no answer and icons saved within 20 s");
	}
}
