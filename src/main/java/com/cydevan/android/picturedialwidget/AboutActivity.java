/*
 * Shows fixed about text (a title and three paragraphs from string resources) and finishes when
 * the close button is clicked.
 */
package com.cydevan.android.picturedialwidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity implements
		View.OnClickListener
{

	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.about);
		
		((TextView) findViewById(R.id.about_title))
			.setText(R.string.about_title);

		((TextView) findViewById(R.id.about_text1))
		.setText(R.string.about_text1);
		
		((TextView) findViewById(R.id.about_text2))
		.setText(R.string.about_text2);
		
		((TextView) findViewById(R.id.about_text3))
		.setText(R.string.about_text3);
		
		Button closeButton = (Button)
							findViewById(R.id.about_close_button);

		closeButton.setText(R.string.about_close_button);
		// The activity itself is the listener, and onClick finishes it whichever view was clicked.
		closeButton.setOnClickListener(this);
	}

	public void onClick(View view) {
		finish();
	}
	
}
