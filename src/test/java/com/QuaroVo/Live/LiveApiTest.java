/*
 * Checks LiveApi and Utils calls that a game may make directly: the live info query string and the
 * file and bitmap helpers. The folder rule gives each test its own temporary directory.
 */
package com.QuaroVo.Live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveApiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void liveInfoNamesTheDeviceGameAndChannel() {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSubscriberId("460000000000001");
		// A null LiveEvent is enough here, as only the info string is read afterwards.
		LiveApi.initLiveData(app, LiveApi.LIVE_PATH, null);

		// The IMEI and IMSI come from the faked phone, model is Robolectric's device model, and
		// gameVbn matches the version name checked in the next test.
		assertEquals("imei=860000000000001&imsi=460000000000001&model=robolectric&os=android&osVbn=15"
				+ "&gameVbn=1.0.5&title=34&type=2&chid=1001&vbn=3.0", LiveApi.getLiveInfo());
	}

	@Test
	public void utilsThatAGameMayCall() throws Exception {
		assertEquals("1.0.5", Utils.getVersionName(RuntimeEnvironment.getApplication()));

		String dir = folder.getRoot() + "/icons/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed the call fails and creates nothing.
		assertFalse(Utils.isExistsOrMkdir(dir));
		assertFalse(new File(dir).exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage creates the directory, yet the call still returns false because the path
		// did not exist before.
		assertFalse(Utils.isExistsOrMkdir(dir));
		assertTrue(new File(dir).isDirectory());
		String file = folder.getRoot() + "/saves/slot1.dat";
		// For a file path only the parent directories are made; true comes once the file itself
		// exists.
		assertFalse(Utils.isExistsOrMkdir(file));
		assertTrue(new File(file).getParentFile().isDirectory());
		new File(file).createNewFile();
		assertTrue(Utils.isExistsOrMkdir(file));

		Bitmap translucent = Utils.drawable2Bitmap(new BitmapDrawable(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		assertEquals(30, translucent.getWidth());
		assertEquals(20, translucent.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, translucent.getConfig());
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.RGB_565);
		photo.setHasAlpha(false);
		BitmapDrawable opaqueDrawable = new BitmapDrawable(photo);
		opaqueDrawable.setAlpha(255);
		// An opaque drawable over a bitmap without alpha yields RGB_565, while the translucent one
		// above keeps ARGB_8888; both keep the 30 by 20 size.
		Bitmap opaque = Utils.drawable2Bitmap(opaqueDrawable);
		assertEquals(Bitmap.Config.RGB_565, opaque.getConfig());
	}
}
