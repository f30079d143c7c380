/*
 * Checks with Robolectric that the about screen fills its title and third text view from their
 * string resources, and that its close button finishes the activity.
 */
package com.cydevan.android.picturedialwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTextsAndCloseFinishes() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);

        assertEquals(activity.getString(R.string.about_title),
                ((TextView) activity.findViewById(R.id.about_title)).getText().toString());
        assertEquals(activity.getString(R.string.about_text3),
                ((TextView) activity.findViewById(R.id.about_text3)).getText().toString());

        // The only effect checked for the close button is isFinishing, which turns true once
        // finish has been called.
        activity.findViewById(R.id.about_close_button).performClick();

        assertTrue(activity.isFinishing());
    }
}
