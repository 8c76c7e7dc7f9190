/*
 * Robolectric tests of the home screen: its title bar, the storage permission flow, the settings
 * and source buttons, and the share menu item. Each test first sets up storage files, granted
 * permissions or the rationale flag, then starts the launcher activity through Phone.launch(). It
 * then checks the activity's exposed view fields and what Robolectric recorded of permission
 * requests, dialogs and started intents. Pausing and resuming the controller stands in for the
 * user coming back to the screen.
 */
package tech.bravatec.statusdownloader;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * assertArrayEquals is order-sensitive, so this must list both permissions in the order the
     * activity requests them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void startShowsTheTitleInTheAppFontWithTheIcon() throws Exception
    {
        Phone.grantStorage();
        MainActivity activity = Phone.launch().get();

        Toolbar bar = activity.findViewById(R.id.action_bar);
        TextView title = (TextView) bar.getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertSame(activity.typeface, title.getTypeface());
        // Masking with CENTER checks that both the horizontal and the vertical centre bits are
        // set, whatever other gravity bits the title carries.
        assertEquals(Gravity.CENTER, title.getGravity() & Gravity.CENTER);
        // Index 0 of the compound drawables is the left one, where the icon sits.
        assertNotNull(title.getCompoundDrawables()[0]);
    }

    @Test
    public void withoutStorageItAsksForBothOnceAndShowsTheButtonsWhenGrantedOnResume() throws Exception
    {
        // Storage is not granted here, so the activity starts in its permissions state.
        ActivityController<? extends MainActivity> controller = Phone.launch();
        MainActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.mainPermissions.getVisibility());
        assertEquals(View.INVISIBLE, activity.mainButtons.getVisibility());
        assertAskedForStorage(activity);
        // A denial for good comes back at once and resumes the screen: it must not ask again.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Keeping the same request object across pause and resume proves that no second request
        // was made.
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        Phone.grantStorage();
        // Granting takes effect on the next resume, which swaps which panel is visible.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.mainButtons.getVisibility());
        assertEquals(View.INVISIBLE, activity.mainPermissions.getVisibility());
    }

    private static void assertAskedForStorage(MainActivity activity)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Checks both the request code and the two storage permissions the activity passes.
        assertEquals(534, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void rationaleDialogAsksOnYesAndOnlyClosesOnNo() throws Exception
    {
        // With a rationale due, the activity shows its dialog first instead of requesting at once.
        shadowOf(Phone.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ActivityController<? extends MainActivity> controller = Phone.launch();
        MainActivity activity = controller.get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal posted by the click before the dialog state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The dialog comes back on the next resume, and this time the positive answer makes the
        // request.
        controller.pause().resume();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertAskedForStorage(activity);
    }

    @Test
    public void permissionsButtonOpensThisAppsSettingsPage() throws Exception
    {
        MainActivity activity = Phone.launch().get();
        activity.findViewById(R.id.main_permissions_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is addressed by a package: URI holding this app's package name.
        assertEquals("package:tech.bravatec.statusdownloader", intent.getDataString());
    }

    @Test
    public void sourceButtonsShowForExistingFoldersAndOpenTheirLists() throws Exception
    {
        // Only the normal statuses folder exists, so only its button shows, while starting the
        // activity creates the downloaded folder.
        Phone.put(Phone.NORMAL, "a.jpg", new byte[]{1});
        Phone.grantStorage();
        MainActivity activity = Phone.launch().get();

        assertEquals(View.VISIBLE, activity.normalButton.getVisibility());
        assertEquals(View.GONE, activity.businessButton.getVisibility());
        assertTrue(Phone.file(Phone.DOWNLOADED).isDirectory());

        // Parallel arrays: clicking button i must start the list with type i.
        int[] buttons = {R.id.main_recent_normal, R.id.main_recent_business, R.id.main_downloaded};
        String[] types = {"normal", "business", "downloaded"};
        for (int i = 0; i < buttons.length; i++)
        {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(RecentStatuses.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("type"));
        }
    }

    @Test
    public void shareSendsTheNameAndTheStoreLink() throws Exception
    {
        Phone.grantStorage();
        MainActivity activity = Phone.launch().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The text is the app name, a newline, then the store link for this package.
        assertEquals("Status Downloader\nhttps://play.google.com/store/apps/details?id=tech.bravatec.statusdownloader",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
