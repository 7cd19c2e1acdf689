/*
 * Shows a notice screen whose back arrow simply closes it and whose login button hands over to
 * LoginActivity.
 */
package com.brivolix.major.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brivolix.major.R;

public class RemindActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText("温馨提示");
		findViewById(R.id.iv_title_back).setOnClickListener(this);
		findViewById(R.id.bt_remind_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.bt_remind_login:
			// Finishing after starting login removes the notice from the back stack, so going back
			// from login skips it.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		}
	}
}
