/*
 * Only inflates the expert layout; the screen has no behaviour of its own in code.
 */
package com.brivolix.major.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivolix.major.R;

public class ExpertActivity extends AppCompatActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
	}
}
