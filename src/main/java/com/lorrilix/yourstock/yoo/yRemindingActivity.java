/*
 * Shows a reminder screen whose text comes from a fixed string resource. The layout follows the
 * night or day theme. The close and Later buttons just finish. The Never button, reached through
 * onClick, first tries to open a store listing for a fixed package id, then finishes. Back is
 * ignored.
 */
package com.lorrilix.yourstock.yoo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;

import common.AppConstants;
import common.AppSettings;
import app.config.EdgeToEdgeHelper;

public class yRemindingActivity extends AppCompatActivity implements View.OnClickListener {

	private AppSettings settings;
	private Button laterButton;
	private Button neverButton;
	private boolean enabled = true;

	// button clicked
	private void openMarket() {

		try {
			// Uses a fixed package id, not getPackageName(), so the listing opened is not
			// necessarily this app's own.
			Uri uri = Uri.parse("market://details?id=com.lorrilix.largefontusstock");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		} catch (Exception e) {
			// nothing to do
		}

	}

	private void dismiss(View unusedView) {
		finish();
	}

	@Override
	public void onClick(View view) {
		// Only laterButton and neverButton use this listener, so any other id here means the Never
		// button.
		if (view.getId() == R.id.buttonLater) {
			finish();
		} else {
			openMarket();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get preferences
		this.settings = new AppSettings(this);

		if (this.settings.getThemeMode() == AppConstants.NIGHT_THEME) {
			setContentView(R.layout.activity_ynight_remind);
		} else {
			setContentView(R.layout.activity_yremind);
		}

		// edge to edge
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.linearLayoutMaster);

		// 'Cancel' button
		Button cancel = findViewById(R.id.buttonClose);
		cancel.setOnClickListener(view -> dismiss(view));

		this.laterButton = findViewById(R.id.buttonLater);
		this.laterButton.setOnClickListener(this);

		this.neverButton = findViewById(R.id.buttonNever);
		this.neverButton.setOnClickListener(this);

		// reminder text
		TextView text = findViewById(R.id.textViewRemind);
		text.setText(R.string.reminding_text);

	}

	/**
	 * An empty override, so the screen closes only through its buttons.
	 */
	@Override
	public void onBackPressed() {
	}

}
