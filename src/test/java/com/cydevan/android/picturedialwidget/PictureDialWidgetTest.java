/*
 * Checks what the widgets draw and start once ContactManager has stored slot data. The tests cover
 * the photo and name drawn for a stored contact; the view, call, SMS and email intents that clicks
 * start; a slot whose contact the provider lacks; a failed redraw reported in the log and a toast;
 * update services started with a null intent; and the small widget's two slots and configure
 * click. Each test adds a widget through LauncherHost and reads its view back from the shadow
 * AppWidgetManager.
 */
package com.cydevan.android.picturedialwidget;

import static com.cydevan.android.picturedialwidget.LauncherHost.addWidget;
import static com.cydevan.android.picturedialwidget.LauncherHost.app;
import static com.cydevan.android.picturedialwidget.LauncherHost.click;
import static com.cydevan.android.picturedialwidget.LauncherHost.widgetView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevan.android.picturedialwidget.stubs.ContactsProviderStandIn;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureDialWidgetTest {

    private ContactsProviderStandIn contacts;

    @Before
    public void setUp() {
        contacts = Robolectric.setupContentProvider(ContactsProviderStandIn.class,
                ContactsContract.AUTHORITY);
    }

    /**
     * Adds the contact to the provider, here without a photo, and stores it in the slot. The call
     * phone 5551234, SMS phone 5555678 and email are fixed, so the click tests can tell which
     * value each action used.
     */
    private void store(int widgetId, int slot, String lookupKey, String name, int action,
            boolean isSmall) {
        store(widgetId, slot, lookupKey, name, action, isSmall, null);
    }

    private void store(int widgetId, int slot, String lookupKey, String name, int action,
            boolean isSmall, byte[] photo) {
        contacts.addContact(name, lookupKey, photo);
        ContactManager.getInstance().setContactInfo(app(), widgetId, slot, lookupKey, name, null,
                "5551234", "5555678", "a@example.com", action, isSmall);
    }

    @Test
    public void largeWidgetDrawsStoredContactAndItsClicks() {
        int widgetId = addWidget(PictureDialWidgetLarge.class);
        // A 96x96 all-red PNG becomes the contact's photo. Pixel (0,0) of the drawn photo must be
        // red, while the empty slot 4 keeps the placeholder value.
        Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        store(widgetId, 0, "zhang", "张三", ContactManager.CALL_ACTION, false, png.toByteArray());

        View widget = widgetView(widgetId);
        assertEquals(Color.RED, photoPixel(widget, R.id.contact1_photo));
        assertEquals(0xFF9E9E9E, photoPixel(widget, R.id.contact4_photo));
        TextView name = (TextView) widget.findViewById(R.id.contact1_name);
        assertEquals("张三", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());

        // The photo click views the contact by its lookup URI, built from id 1 and the lookup key.
        Intent view = click(widgetId, R.id.contact1_photo);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(1, "zhang"), view.getData());

        // With CALL_ACTION the button dials the call phone, not the SMS phone.
        Intent call = click(widgetId, R.id.contact1_button);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        // Slots with no contact have their name and button INVISIBLE, not GONE, so they still take
        // layout space.
        for (int id : new int[] { R.id.contact2_name, R.id.contact2_button, R.id.contact4_name,
                R.id.contact4_button }) {
            assertEquals(View.INVISIBLE, widget.findViewById(id).getVisibility());
        }
    }

    /**
     * Returns pixel (0,0) of the bitmap in a slot's photo view; the cast fails unless the view
     * holds a BitmapDrawable. ConfigureActivityTest also uses it to see the rounded-corner mask.
     */
    static int photoPixel(View widget, int photoId) {
        ImageView photo = (ImageView) widget.findViewById(photoId);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void smsAndEmailButtonsStartTheirActions() {
        int widgetId = addWidget(PictureDialWidgetLarge.class);
        store(widgetId, 1, "li", "李四", ContactManager.SMS_ACTION, false);
        store(widgetId, 2, "wang", "王五", ContactManager.EMAIL_ACTION, false);

        // SMS_ACTION sends to the SMS phone 5555678, not the call phone.
        assertEquals("smsto:5555678", click(widgetId, R.id.contact2_button).getDataString());

        assertMailChooser("a@example.com", click(widgetId, R.id.contact3_button));
    }

    /**
     * An email click must start a chooser wrapping an ACTION_SEND of type text/plain whose
     * EXTRA_EMAIL holds exactly the one address.
     */
    static void assertMailChooser(String address, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertArrayEquals(new String[] { address }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void eachEmailButtonMailsItsOwnContactsCurrentAddress() {
        // In both sizes, two slots hold the same lookup key with different addresses. Each button
        // must mail its own slot's address. After slot 1 is stored again, its next click must use
        // the new address.
        int large = addWidget(PictureDialWidgetLarge.class);
        int small = addWidget(PictureDialWidgetSmall.class);
        contacts.addContact("张三", "zhang", null);

        for (int widgetId : new int[] { large, small }) {
            boolean isSmall = widgetId == small;
            mail(widgetId, 0, "zhang@example.com", isSmall);
            mail(widgetId, 1, "li@example.com", isSmall);
            assertMailChooser("zhang@example.com", click(widgetId, R.id.contact1_button));
            assertMailChooser("li@example.com", click(widgetId, R.id.contact2_button));

            mail(widgetId, 1, "li@mail.example.com", isSmall);
            assertMailChooser("li@mail.example.com", click(widgetId, R.id.contact2_button));
        }
    }

    private void mail(int widgetId, int slot, String email, boolean isSmall) {
        ContactManager.getInstance().setContactInfo(app(), widgetId, slot, "zhang", "张三", null,
                null, null, email, ContactManager.EMAIL_ACTION, isSmall);
    }

    @Test
    public void aSlotWhoseContactThePhoneNoLongerHasStillShowsAndCalls() {
        int widgetId = addWidget(PictureDialWidgetLarge.class);

        // The lookup key gone was never added to the provider. The slot still shows the stored
        // name and the placeholder photo, calls the stored phone, and nothing is logged under the
        // widget tag.
        ContactManager.getInstance().setContactInfo(app(), widgetId, 0, "gone", "无名", null,
                "5551234", null, null, ContactManager.CALL_ACTION, false);

        View widget = widgetView(widgetId);
        assertEquals("无名",
                ((TextView) widget.findViewById(R.id.contact1_name)).getText().toString());
        assertEquals(0xFF9E9E9E, photoPixel(widget, R.id.contact1_photo));
        assertEquals("tel:5551234", click(widgetId, R.id.contact1_button).getDataString());
        assertTrue(ShadowLog.getLogsForTag("PictureDialWidget").isEmpty());
    }

    @Test
    public void aRedrawThatFailsIsReportedInTheLogAndAToast() {
        int widgetId = addWidget(PictureDialWidgetLarge.class);

        // A stored theme id that ThemesManager does not hold.
        app().getSharedPreferences("pictureDialWidgetThemes" + widgetId, Context.MODE_PRIVATE)
                .edit().putInt("themeId", 2).commit();
        // The redraw throws IndexOutOfBoundsException. The call still returns, and the failure is
        // logged at ERROR with its throwable and shown as a toast carrying the same message.
        ContactManager.updateContacts(app(), widgetId, false);

        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("PictureDialWidget").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertTrue(logged.throwable instanceof IndexOutOfBoundsException);
        assertEquals(logged.throwable.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateServiceRestartedWithoutItsIntentStartsCleanly() {
        // Android can restart a service with a null intent. onStartCommand with null must not
        // throw for either size's UpdateService, which is the whole check.
        for (Service service : new Service[] {
                Robolectric.buildService(PictureDialWidgetLarge.UpdateService.class).create().get(),
                Robolectric.buildService(PictureDialWidgetSmall.UpdateService.class).create().get() }) {
            service.onStartCommand(null, 0, 1);
        }
    }

    @Test
    public void smallWidgetDrawsTwoSlotsAndItsConfigureClickSaysSmall() {
        int widgetId = addWidget(PictureDialWidgetSmall.class);
        // Only slot index 1 is stored, so the name of slot index 0 stays INVISIBLE while the
        // second name is shown.
        store(widgetId, 1, "zhao", "赵六", ContactManager.CALL_ACTION, true);

        View widget = widgetView(widgetId);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.contact1_name).getVisibility());
        assertEquals("赵六",
                ((TextView) widget.findViewById(R.id.contact2_name)).getText().toString());

        // The configure click carries the widget id and EXTRA_SMALL_WIDGET as true, the flag
        // ConfigureActivity reads to hide rows.
        Intent configure = click(widgetId, R.id.configure_button);
        assertEquals(ConfigureActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(widgetId, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.getBooleanExtra(ConfigureActivity.EXTRA_SMALL_WIDGET, false));
    }
}
