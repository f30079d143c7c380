/*
 * Shows a chooser of a contact's ways of contact and returns the picked value to the caller.
 * createIntent flattens the list into a count plus type and value extras keyed by index, and
 * onCreate reads them back in that order, adding one row per entry. Clicking a row's button
 * returns that entry's value under EXTRA_RESULT with RESULT_OK and closes the activity.
 */
package com.cydevan.android.picturedialwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SelectWayOfContactActivity extends Activity {
	
	public static final String EXTRA_COUNT = "extra_count";
	/**
	 * The entry index is appended to these prefixes, so the first entry uses extra_value0 and
	 * extra_type0.
	 */
	public static final String EXTRA_VALUE_PREFIX = "extra_value";
	public static final String EXTRA_TYPE_PREFIX = "extra_type";
	
	public static final String EXTRA_RESULT = "extra_result";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.way_of_contact);
		
        final LinearLayout ll = (LinearLayout) this.findViewById(R.id.way_of_contact);
        // With no count extra this is 0, so no rows are added.
        int count = this.getIntent().getIntExtra(EXTRA_COUNT, 0);
        for (int i = 0; i < count; i++) {
        	String type = this.getIntent().getStringExtra(EXTRA_TYPE_PREFIX+i);
        	// Final so that this row's click listener returns this entry's value.
        	final String value = this.getIntent().getStringExtra(EXTRA_VALUE_PREFIX+i);
        	
            View view = this.getLayoutInflater().inflate(R.layout.way_of_contact_item, null);
            Button button = (Button) view.findViewById(R.id.way_of_contact_item_button);
            TextView textView = (TextView) view.findViewById(R.id.way_of_contact_item_value);
            button.setText(type);
            button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent result = new Intent();
					result.putExtra(EXTRA_RESULT, value);
					SelectWayOfContactActivity.this.setResult(RESULT_OK, result);
					SelectWayOfContactActivity.this.finish();
				}
			});
            
            ll.addView(view);
            
            // A failure while setting the text goes to ExceptionHelper and the loop continues, so
            // later rows are still built.
            try {
            	textView.setText(value);
        	}
      		catch (Exception e) {
      			ExceptionHelper.handleException(this, e);
      		}
        }	
        
	}

	public static Intent createIntent(Context context, List<ContactManager.WayOfContact> waysOfContact) {

		Intent intent = new Intent(context, SelectWayOfContactActivity.class);
		
		// The count tells onCreate how many indexed pairs to read, from 0 to size minus 1.
		intent.putExtra(EXTRA_COUNT, waysOfContact.size());
		for (int i=0; i < waysOfContact.size(); i++) {
			intent.putExtra(EXTRA_TYPE_PREFIX+i, waysOfContact.get(i).getType());
			intent.putExtra(EXTRA_VALUE_PREFIX+i, waysOfContact.get(i).getValue());
		}
        
		return intent;
    }
}
