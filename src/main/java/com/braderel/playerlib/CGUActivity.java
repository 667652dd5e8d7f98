package com.braderel.playerlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braderel.coreplayer.ConfigApp;
import com.braderel.coreplayer.ToolKit;

import org.json.JSONObject;

/**
 * Terms screen that MainPlayer opens first. Accepting saves the user's email, registers the user
 * to the remote server and opens MainPlayer again with the extras this screen was given.
 */
public class CGUActivity extends AppCompatActivity {

	private static final String LOG_TAG = CGUActivity.class.getSimpleName();

	private EditText mEmailEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgu);

		mEmailEdit = (EditText) findViewById(R.id.cguEmail);
		findViewById(R.id.cguAccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptCgu();
			}
		});
	}

	private void acceptCgu() {
		String email = mEmailEdit.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(this, getString(R.string.cgu_invalid_email), Toast.LENGTH_LONG).show();
			return;
		}

		SharedPreferences sharedPreferences = getSharedPreferences(ConfigApp.kSharedPref, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("email", email).commit();

		Log.d(LOG_TAG, "Register user to remote");
		ToolKit.postJSONAsync(ConfigAppUi.getUserRegisterUrl(this), new JSONObject(ToolKitExtended.getUserParams(this)), this);

		Intent playerIntent = new Intent(this, MainPlayer.class);
		playerIntent.putExtras(getIntent());
		startActivity(playerIntent);
		finish();
	}
}
