/*
 * Robolectric tests of the status list rows, driven through the normal list opened from the
 * launcher. list() writes a red photo, a green video and a blue downloaded copy of that video into
 * external storage, opens the list and waits for Picasso. click() taps one control on a file's row
 * and hands back the intent the list started, and thumbnail() reads an image view's first pixel.
 * Because each file has its own colour, that pixel shows which copy a row loaded. Shared state
 * lives in storage, shared preferences and Robolectric's records of toasts, broadcasts and started
 * activities.
 */
package tech.bravatec.statusdownloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAdapterTest
{
    /**
     * Content URI root the list's FileProvider gives external storage; expected URIs append the
     * path below it, with spaces encoded as %20.
     */
    private static final String PROVIDER = "content://tech.bravatec.statusdownloader.provider/external/";

    /** The normal list with a photo, and a video that has a downloaded copy. */
    private static RecentStatuses list() throws Exception
    {
        Phone.photo(Phone.NORMAL, "a.jpg", Color.RED);
        Phone.video(Phone.NORMAL, "v.mp4", Color.GREEN);
        // Blue, not green, so a blue thumbnail or a URI under the downloaded folder proves the
        // downloaded copy was used instead of the original.
        Phone.video(Phone.DOWNLOADED, "v.mp4", Color.BLUE);
        RecentStatuses list = Phone.openList(R.id.main_recent_normal);
        // Thumbnails load on Picasso's threads and reach the views through the main looper, so
        // nothing is drawn until this returns.
        Phone.settle();
        return list;
    }

    private static Intent click(RecentStatuses list, String name, int control)
    {
        Phone.row(list, Phone.NORMAL, name).findViewById(control).performClick();
        // Takes and removes the latest started intent; download clicks start nothing, and their
        // callers ignore the result.
        return shadowOf(list).getNextStartedActivity();
    }

    private static int thumbnail(View row, int image)
    {
        // Every test frame is a single colour, so the pixel at 0,0 stands for the whole image; a
        // view holding a drawable other than a BitmapDrawable fails the cast.
        return ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void photosLoadFromTheFileAndVideosFromTheDownloadedCopy() throws Exception
    {
        RecentStatuses list = list();
        View photo = Phone.row(list, Phone.NORMAL, "a.jpg");
        assertEquals(Color.RED, thumbnail(photo, R.id.list_item_image));
        assertEquals(Color.RED, thumbnail(photo, R.id.list_item_image_back));
        View video = Phone.row(list, Phone.NORMAL, "v.mp4");
        // The video's original is green, so blue means its thumbnail came from the downloaded
        // copy.
        assertEquals(Color.BLUE, thumbnail(video, R.id.list_item_image));
        assertEquals(Color.BLUE, thumbnail(video, R.id.list_item_image_back));
    }

    @Test
    public void rowsAndReopenedListsShareOnePicasso() throws Exception
    {
        // Only the growth is checked, so dispatcher threads already running when the test starts
        // do not count.
        long before = picassoDispatchers();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"})
            Phone.video(Phone.NORMAL, name, Color.GREEN);
        RecentStatuses list = Phone.openList(R.id.main_recent_normal);
        Phone.settle();
        // Switching the style finishes this list and asks for a new one, which follow() then
        // starts, so two lists and their rows must share one instance.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_big_style));
        Phone.follow(list, RecentStatuses.class);
        Phone.settle();
        // Three rows and two list instances may add at most one dispatcher thread between them.
        assertTrue(picassoDispatchers() - before <= 1);
    }

    private static long picassoDispatchers()
    {
        // Counts live threads with Picasso's dispatcher thread name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void showOpensThePhotoAndPlayTheDownloadedVideoThroughTheFileProvider() throws Exception
    {
        RecentStatuses list = list();
        Intent photo = click(list, "a.jpg", R.id.list_item_layout_show);
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals(PROVIDER + "WhatsApp/Media/.Statuses/a.jpg", photo.getDataString());
        assertEquals("image/*", photo.getType());
        // Without the read grant the viewing app could not open the content URI.
        assertTrue((photo.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent video = click(list, "v.mp4", R.id.list_item_layout_show);
        // The video has a downloaded copy, so it plays from that folder rather than from the
        // statuses folder.
        assertEquals(PROVIDER + "Downloaded%20Statuses/v.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
        assertTrue((video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadCopiesScansCountsAndRedrawsTheRow() throws Exception
    {
        RecentStatuses list = list();
        // A file that already has a downloaded copy shows no download control.
        assertEquals(View.GONE, Phone.row(list, Phone.NORMAL, "v.mp4").findViewById(R.id.list_item_layout_download).getVisibility());
        click(list, "a.jpg", R.id.list_item_layout_download);
        // Lets the copy finish and the row redraw before the checks.
        Phone.settle();

        File copy = Phone.file(Phone.DOWNLOADED + "a.jpg");
        assertArrayEquals(Files.readAllBytes(Phone.file(Phone.NORMAL + "a.jpg").toPath()), Files.readAllBytes(copy.toPath()));
        // The toast uses the app's own layout, so its text is read from R.id.text instead of the
        // standard toast view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(list.getString(R.string.download_finished), toast.getText().toString());
        // The media scanner broadcast is the first one the app sends here.
        Intent scan = shadowOf(Phone.app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        // The download counter starts from the default 0 when unset, so one download leaves it at
        // 1.
        assertEquals(1, list.getSharedPreferences("STATUS_DOWNLOADER", Context.MODE_PRIVATE).getInt("downloaded", 0));
        // After the copy exists, the rebound row hides its download control, like the video row
        // above.
        assertEquals(View.GONE, Phone.row(list, Phone.NORMAL, "a.jpg").findViewById(R.id.list_item_layout_download).getVisibility());
    }

    @Test
    public void aFailedCopySaysSomethingWentWrong() throws Exception
    {
        RecentStatuses list = list();
        // The list was built with the file present; deleting it now makes only the copy fail.
        assertTrue(Phone.file(Phone.NORMAL + "a.jpg").delete());
        click(list, "a.jpg", R.id.list_item_layout_download);

        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(list.getString(R.string.some_thing_wrong), toast.getText().toString());
    }

    @Test
    public void shareSendsTheDownloadedCopyOrElseTheOriginal() throws Exception
    {
        RecentStatuses list = list();
        Intent photo = click(list, "a.jpg", R.id.list_item_layout_share);
        // The share is wrapped in a chooser, and the actual send intent rides in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, photo.getAction());
        Intent send = photo.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(PROVIDER + "WhatsApp/Media/.Statuses/a.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        send = click(list, "v.mp4", R.id.list_item_layout_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // As with showing, the video is shared from its downloaded copy.
        assertEquals(PROVIDER + "Downloaded%20Statuses/v.mp4", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
