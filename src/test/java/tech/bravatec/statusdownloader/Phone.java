package tech.bravatec.statusdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the phone's storage (Robolectric's external storage folder) and the app's start,
 * from the manifest's launcher entry as the launcher starts it.
 */
final class Phone
{
    static final String NORMAL = "WhatsApp/Media/.Statuses/";
    static final String BUSINESS = "WhatsApp Business/Media/.Statuses/";
    static final String DOWNLOADED = "Downloaded Statuses/";

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    static File file(String path)
    {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes a status file of the given content into folder, making the folder when missing. */
    static File put(String folder, String name, byte[] content) throws IOException
    {
        File file = file(folder + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(content);
        }
        return file;
    }

    static void grantStorage()
    {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The launcher activity, created, started and resumed. The FileProvider's cache of roots
     * outlives a test, while each test has an external storage folder of its own: it is emptied.
     */
    static ActivityController<? extends MainActivity> launch() throws ReflectiveOperationException
    {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the launcher, with storage granted, the status list behind the home screen's button. */
    static RecentStatuses openList(int button) throws ReflectiveOperationException
    {
        grantStorage();
        MainActivity main = launch().get();
        main.findViewById(button).performClick();
        return follow(main, RecentStatuses.class).get();
    }

    /** A photo: a PNG of one colour (needs Robolectric's native graphics). */
    static File photo(String folder, String name, int color) throws IOException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame(color).compress(Bitmap.CompressFormat.PNG, 100, png);
        return put(folder, name, png.toByteArray());
    }

    /** A video whose middle frame the phone's decoder (Robolectric's retriever) gives in one colour. */
    static File video(String folder, String name, int color) throws IOException
    {
        File file = put(folder, name, new byte[]{0, 0, 0, 1});
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
        ShadowMediaMetadataRetriever.addFrame(path, 1000, frame(color));
        return file;
    }

    private static Bitmap frame(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Lets layout, Picasso's threads and its delayed batches (on Robolectric's clock) run, and
     * the main looper deliver their results.
     */
    static void settle() throws InterruptedException
    {
        for (int i = 0; i < 50; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The row of the named file: the list shows its folder in the reverse of listFiles' order. */
    static View row(RecentStatuses list, String folder, String name)
    {
        File[] listed = file(folder).listFiles();
        int position = listed.length - 1 - Arrays.asList(listed).indexOf(file(folder + name));
        RecyclerView recycler = list.findViewById(R.id.recent_recycler_view);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
