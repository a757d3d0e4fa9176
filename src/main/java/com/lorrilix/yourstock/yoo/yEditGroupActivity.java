/*
 * Edits the eight group codes kept in AppSettings. onCreate chooses the night or day layout by
 * theme, and bindFields loads code i into field i and wires the cancel and save buttons. Saving
 * needs every field filled after trimming. It then stores the codes and finishes with
 * GROUP_ACTIVITY_SAVE_CODE; otherwise it reports the first empty field by 1-based position.
 * Results that come back through resultLauncher with GROUP_ACTIVITY_GET_CODE hide the group save
 * button and, unless groups are locked, re-enable all fields.
 */
package com.lorrilix.yourstock.yoo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;

import common.AppConstants;
import common.AppSettings;

public class yEditGroupActivity extends AppCompatActivity {

	private AppSettings settings;
	/**
	 * Array order defines the mapping: field i reads and writes settings group code i and is
	 * reported as position i + 1.
	 */
	private int editTextIds[] = {
		R.id.editTextCode1,
		R.id.editTextCode2,
		R.id.editTextCode3,
		R.id.editTextCode4,
		R.id.editTextCode5,
		R.id.editTextCode6,
		R.id.editTextCode7,
		R.id.editTextCode8
	};
	/**
	 * Registered as a field initializer, because androidx requires registration before the
	 * activity reaches STARTED.
	 */
	ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onEditResult(result)
	);

	private void cancelEdit(View unusedView) {
		finish();
	}

	private void onEditResult(ActivityResult aResult) {

		if (aResult.getResultCode() == AppConstants.GROUP_ACTIVITY_GET_CODE) {

			hideSaveButton();

			// hide button and enable edittext

			if (!AppConstants.GROUP_LOCKED) {
				Button saveGroupButton = findViewById(R.id.buttonSaveGroup);
				saveGroupButton.setVisibility(View.GONE);

				int count = this.editTextIds.length;
				for (int i = 0; i < count; i++) {
					EditText editText = findViewById(this.editTextIds[i]);
					editText.setEnabled(true);
					editText.setTextColor(Color.BLACK);
				}
			}
		}

	}

	private void hideSaveButton() {
		Button saveButton = findViewById(R.id.buttonSaveGroup);
		saveButton.setVisibility(View.GONE);
	}

	private void bindFields() {

		int count = this.editTextIds.length;
		for (int i = 0; i < count; i++) {
			EditText editText = findViewById(this.editTextIds[i]);
			// Loads stored code i into the field at index i of editTextIds.
			editText.setText(this.settings.getGroupCode(i));
			editText.setEnabled(true);
			editText.setTextColor(Color.BLACK);
		}

		Button cancelButton = findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(view -> cancelEdit(view));

		Button saveButton = findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(view -> saveGroup(view));
	}

	/**
	 * return position of first empty field.
	 * returns -1, if no empty fields found.
	 *
	 * @return the empty field's position
	 */
	public int findFirstEmptyField() {

		int count = this.editTextIds.length;
		for (int i = 0; i < count; i++) {
			EditText editText = findViewById(this.editTextIds[i]);
			String code = editText.getText().toString().trim();
			// The input is trimmed first, so a field holding only spaces counts as empty; "  "
			// becomes "" and returns that index.
			if ("".equals(code) || code.length() == 0) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * save filled fields
	 */
	public void saveFilledFields() {

		int count = this.editTextIds.length;
		for (int i = 0; i < count; i++) {
			EditText editText = findViewById(this.editTextIds[i]);
			String code = editText.getText().toString().trim();
			// Empty fields are skipped, so their stored codes stay untouched. From saveGroup this
			// runs only after every field is known to be filled.
			if (!"".equals(code) && code.length() != 0) {
				this.settings.setGroupCode(i, code);
			}
		}
	}

	private void saveGroup(View unusedView) {

		int emptyIndex = findFirstEmptyField();
		if (emptyIndex == -1) { // if all fields are filled, save them
			
			saveFilledFields();
			
			Toast.makeText(this, getString(R.string.alert_group_saved), Toast.LENGTH_SHORT).show();
			// Returns the custom save code rather than RESULT_OK, so the caller can tell a save
			// from a plain finish.
			setResult(AppConstants.GROUP_ACTIVITY_SAVE_CODE);
			finish();
		} else { // alert the empty field
			// For example, if the third field is empty, emptyIndex is 2 and the message shows 3.
			Toast.makeText(this, String.format(getString(R.string.alert_group_empty), (emptyIndex + 1)),
				Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get preferences
		this.settings = new AppSettings(this);

		if (this.settings.getThemeMode() == AppConstants.NIGHT_THEME) {
			setContentView(R.layout.activity_ynight_edit_group);
		} else {
			setContentView(R.layout.activity_yedit_group);
		}

		// bind data to fields
		bindFields();

		// Only buttonSaveGroup is hidden; saving uses the separate buttonSave wired in bindFields.
		hideSaveButton();

	}

}
