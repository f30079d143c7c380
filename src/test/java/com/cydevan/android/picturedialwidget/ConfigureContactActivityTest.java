/*
 * Tests ConfigureContactActivity, the editor for one slot, reached from the first row of a large
 * widget's settings. setUp registers one contact with a mobile phone, then a work phone, then a
 * home email. It adds the widget, clicks the configure button and then the first row, and builds
 * the editor from the intent that row started. chooseZhang plays the contact picker by answering
 * the editor's ACTION_PICK request with the contact's URI. The tests cover the default ways of
 * contact, picking another phone, saving a single action, refused actions, custom names, and
 * clearing a slot.
 */
package com.cydevan.android.picturedialwidget;

import static com.cydevan.android.picturedialwidget.LauncherHost.addWidget;
import static com.cydevan.android.picturedialwidget.LauncherHost.app;
import static com.cydevan.android.picturedialwidget.LauncherHost.click;
import static com.cydevan.android.picturedialwidget.LauncherHost.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydevan.android.picturedialwidget.ContactManager.Contact;
import com.cydevan.android.picturedialwidget.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigureContactActivityTest {

    /**
     * Set fresh by setUp for each test: the widget id, the contact URI that addContact returned,
     * and the editor under test.
     */
    private int widgetId;
    private Uri zhang;
    private ConfigureContactActivity screen;

    @Before
    public void setUp() {
        ContactsProviderStandIn contacts = Robolectric.setupContentProvider(
                ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // Order matters here: the mobile number, added first, becomes the default for call and SMS
        // and is shown as 1/2; the work number is 2/2.
        zhang = contacts.addContact("张三", "zhang", null);
        contacts.addPhone("zhang", Phone.TYPE_MOBILE, "5551234");
        contacts.addPhone("zhang", Phone.TYPE_WORK, "5559999");
        contacts.addEmail("zhang", Email.TYPE_HOME, "zhang@example.com");

        // The widget's configure button, then the first slot's row.
        widgetId = addWidget(PictureDialWidgetLarge.class);
        ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class,
                click(widgetId, R.id.configure_button)).setup().get();
        configure.findViewById(R.id.conf_contact1).performClick();
        screen = Robolectric.buildActivity(ConfigureContactActivity.class,
                shadowOf(configure).getNextStartedActivityForResult().intent).setup().get();
        // Drops what setup started, so a test's first getNextStartedActivityForResult returns the
        // picker or the way selector.
        shadowOf(screen).clearNextStartedActivities();
    }

    private void chooseZhang() {
        screen.findViewById(R.id.conf_contact_choose).performClick();
        // The picker must be started for a result. The reply's data is the URI from addContact,
        // from which the editor reads the contact.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(zhang));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private CheckBox checkBox(int id) {
        return (CheckBox) screen.findViewById(id);
    }

    private Contact slot0() {
        return ContactManager.getInstance().getContacts(app(), widgetId).get(0);
    }

    @Test
    public void choosingAContactDefaultsItsWaysAndAnotherPhoneCanBePicked() {
        chooseZhang();

        assertEquals("张三", text(R.id.conf_contact_choose_current));
        String call = text(R.id.conf_contact_call_select_description);
        // The call description joins the selected phone, its position among the contact's phones
        // (here 1/2) and the select-phone prompt; call is the failure message.
        assertTrue(call, call.contains("5551234") && call.contains("(1/2)")
                && call.contains(screen.getString(R.string.conf_contact_select_phone)));
        assertTrue(text(R.id.conf_contact_sms_select_description).contains("5551234 (1/2)"));
        assertTrue(text(R.id.conf_contact_email_select_description).contains("zhang@example.com"));

        // The call row opens SelectWayOfContactActivity with one row per phone. Pressing the
        // second row's button finishes it with RESULT_OK, and its result intent is handed back to
        // the editor by hand.
        screen.findViewById(R.id.conf_contact_call).performClick();
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectWayOfContactActivity ways = Robolectric.buildActivity(
                SelectWayOfContactActivity.class, select).setup().get();
        LinearLayout rows = (LinearLayout) ways.findViewById(R.id.way_of_contact);
        assertEquals(2, rows.getChildCount());
        assertEquals("5559999", ((TextView) rows.getChildAt(1)
                .findViewById(R.id.way_of_contact_item_value)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.way_of_contact_item_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ways).getResultCode());
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK,
                shadowOf(ways).getResultIntent());

        // Only the call selection moves to the work number (2/2); SMS keeps the mobile number, so
        // each way keeps its own selection.
        assertTrue(text(R.id.conf_contact_call_select_description).contains("5559999 (2/2)"));
        assertTrue(text(R.id.conf_contact_sms_select_description).contains("5551234 (1/2)"));
    }

    @Test
    public void saveStoresTheSlotWithOneActionAndRedrawsTheWidget() {
        chooseZhang();
        // The action checkboxes exclude each other: checking SMS after call unchecks call, so save
        // stores SMS_ACTION alone.
        checkBox(R.id.conf_contract_call_checkbox).setChecked(true);
        checkBox(R.id.conf_contract_sms_checkbox).setChecked(true);
        assertFalse(checkBox(R.id.conf_contract_call_checkbox).isChecked());

        screen.findViewById(R.id.conf_contact_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        Contact stored = slot0();
        assertEquals("zhang", stored.getLookupKey());
        assertEquals(ContactManager.SMS_ACTION, stored.getAction());
        assertEquals("5551234", stored.getSmsPhone());
        assertEquals("zhang@example.com", stored.getEmail());
        // Saving redraws the widget at once. Slot 1 shows the name, and its button now starts an
        // smsto: URI with the SMS phone.
        assertEquals("张三", ((TextView) widgetView(widgetId).findViewById(R.id.contact1_name))
                .getText().toString());
        assertEquals("smsto:5551234", click(widgetId, R.id.contact1_button).getDataString());
    }

    @Test
    public void saveWithoutActionAndCustomNameWithoutContactAreRefused() {
        // With no contact chosen, the custom-name row shows a refusal dialog instead of starting
        // the name screen. The dialog title is compared as a literal.
        screen.findViewById(R.id.conf_contact_custom_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未选择联系人", ((ShadowAlertDialog) shadowOf(dialog)).getTitle());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // With a contact chosen but no action checked, save shows another dialog, leaves the
        // screen open and keeps slot 0 empty.
        chooseZhang();
        screen.findViewById(R.id.conf_contact_save).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未选择操作", ((ShadowAlertDialog) shadowOf(dialog)).getTitle());
        assertFalse(screen.isFinishing());
        assertNull(slot0().getLookupKey());
    }

    @Test
    public void customNameTypedAndSavedBecomesTheSlotName() {
        chooseZhang();
        // The name screen returns the typed text in its result intent. The editor shows that text,
        // and save stores it as the slot name while the default name keeps the contact's own name.
        screen.findViewById(R.id.conf_contact_custom_name).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        ConfigureCustomNameActivity nameScreen = Robolectric.buildActivity(
                ConfigureCustomNameActivity.class, edit).setup().get();
        EditText field = (EditText) nameScreen.findViewById(R.id.conf_custom_name_edit);
        field.setText("老张");
        nameScreen.findViewById(R.id.conf_custom_name_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(nameScreen).getResultCode());
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK,
                shadowOf(nameScreen).getResultIntent());

        assertEquals("老张", text(R.id.conf_contact_custom_name_current));
        checkBox(R.id.conf_contract_call_checkbox).setChecked(true);
        screen.findViewById(R.id.conf_contact_save).performClick();
        assertEquals("老张", slot0().getName());
        assertEquals("张三", slot0().getDefaultName());

        // The same intent, now with EXTRA_CUSTOM_NAME, prefills the field of a new name screen.
        // Its clear button empties the field to an empty string.
        ConfigureCustomNameActivity again = Robolectric.buildActivity(
                ConfigureCustomNameActivity.class, edit.putExtra(
                        ConfigureCustomNameActivity.EXTRA_CUSTOM_NAME, "老张")).setup().get();
        field = (EditText) again.findViewById(R.id.conf_custom_name_edit);
        assertEquals("老张", field.getText().toString());
        again.findViewById(R.id.conf_custom_name_clear).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void clearEmptiesTheSlotAtOnce() {
        // Slot 0 is filled directly. The clear button empties it in storage at once, with a null
        // lookup key and action -1, resets the shown contact to the no-contact string, and leaves
        // the screen open.
        ContactManager.getInstance().setContactInfo(app(), widgetId, 0, "zhang", "张三", null,
                "5551234", "5551234", null, ContactManager.CALL_ACTION, false);

        screen.findViewById(R.id.conf_contact_clear).performClick();

        assertNull(slot0().getLookupKey());
        assertEquals(-1, slot0().getAction());
        assertEquals(screen.getString(R.string.conf_no_contact),
                text(R.id.conf_contact_choose_current));
        assertFalse(screen.isFinishing());
    }
}
