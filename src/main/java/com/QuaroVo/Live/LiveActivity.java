package com.QuaroVo.Live;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.quarovo.ui.R;

/**
 * The game's quit screen: the live list, a button that quits the game through its LiveEvent and
 * one that goes back to it.
 */
public class LiveActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		ListView listView = findViewById(R.id.ListView01);
		listView.setAdapter(new ListAdapter(this));
		
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveApi.getLiveEvent().exit();
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
