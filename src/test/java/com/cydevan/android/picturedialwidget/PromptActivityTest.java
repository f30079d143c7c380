/*
 * Tests PromptActivity, started by a slot button whose stored action is PROMPT_ACTION, which shows
 * the slot's ways of contact in a popup window. setUp stores a contact with a call phone and an
 * email but no SMS phone. It clicks the slot button, builds the activity from the intent that
 * click started, and takes the latest popup from the application's shadow. The tests cover which
 * rows are shown, the call and email buttons, closing by the back key or a tap outside the popup,
 * and cancellation without a widget id.
 */
package com.cydevan.android.picturedialwidget;

import static com.cydevan.android.picturedialwidget.LauncherHost.addWidget;
import static com.cydevan.android.picturedialwidget.LauncherHost.app;
import static com.cydevan.android.picturedialwidget.LauncherHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydevan.android.picturedialwidget.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptActivityTest {

    /**
     * The activity under test and its popup, read by every test through popupView.
     */
    private PromptActivity prompt;
    private PopupWindow popup;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY)
                .addContact("张三", "zhang", null);
        int widgetId = addWidget(PictureDialWidgetLarge.class);
        ContactManager.getInstance().setContactInfo(app(), widgetId, 0, "zhang", "张三", null,
                "5551234", null, "zhang@example.com", ContactManager.PROMPT_ACTION, false);

        prompt = Robolectric.buildActivity(PromptActivity.class,
                click(widgetId, R.id.contact1_button)).setup().get();
        popup = shadowOf(app()).getLatestPopupWindow();
    }

    private View popupView(int id) {
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void showsTheNameAndOnlyTheWaysThatHaveAValue() {
        assertTrue(popup.isShowing());
        assertEquals("张三", ((TextView) popupView(R.id.prompt_contact_name)).getText().toString());
        assertEquals(View.VISIBLE, popupView(R.id.prompt_call_action).getVisibility());
        // The SMS row is GONE because the slot's SMS phone was stored as null.
        assertEquals(View.GONE, popupView(R.id.prompt_sms_action).getVisibility());
        assertEquals(View.VISIBLE, popupView(R.id.prompt_email_action).getVisibility());
    }

    @Test
    public void callButtonCallsAndCloses() {
        // Pressing a way starts its intent, dismisses the popup and finishes the activity.
        popupView(R.id.prompt_call_button).performClick();

        Intent call = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        assertFalse(popup.isShowing());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void emailButtonOpensTheChooser() {
        popupView(R.id.prompt_email_button).performClick();

        PictureDialWidgetTest.assertMailChooser("zhang@example.com",
                shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void backClosesIt() {
        // Back is dispatched to a view inside the popup, so the popup's own key handling must
        // close both the popup and the activity.
        popupView(R.id.prompt_contact_name).dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(popup.isShowing());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aTapElsewhereClosesIt() {
        // popup_stub is a view of the activity, not of the popup. Tapping it closes both and
        // starts nothing.
        prompt.findViewById(R.id.popup_stub).performClick();

        assertFalse(popup.isShowing());
        assertTrue(prompt.isFinishing());
        assertEquals(null, shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void withoutWidgetIdItIsCanceled() {
        // The intent carries no EXTRA_APPWIDGET_ID, so the activity finishes with RESULT_CANCELED
        // during setup.
        PromptActivity bare = Robolectric.buildActivity(PromptActivity.class,
                new Intent(app(), PromptActivity.class)).setup().get();

        assertTrue(bare.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bare).getResultCode());
    }
}
