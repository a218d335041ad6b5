package com.quarovo.RichGL;

import android.app.Activity;
import android.os.Bundle;

import com.QuaroVo.Live.LiveApi;

/**
 * The game's side of LiveApi: it starts the live module, offers the quit screen on back and
 * quits when the quit screen asks. The launching intent's extra LiveApi.URL points it at another
 * live server.
 */
public class RichGLActivity extends Activity implements LiveApi.LiveEvent {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(LiveApi.URL);
		LiveApi.initLiveData(this, url != null ? url : LiveApi.LIVE_PATH, this);
	}
	
	@Override
	public void onBackPressed() {
		if(LiveApi.getOpenFlag()) {
			LiveApi.openLive(this);
		} else {
			exit();
		}
	}
	
	@Override
	public void exit() {
		LiveApi.closeService();
		finish();
	}
}
