package tech.bravatec.statusdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** The launcher activity, created, started and resumed. */
    static ActivityController<MainActivity> launch()
    {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the activity that from last asked for, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the launcher, with storage granted, the status list behind the home screen's button. */
    static RecentStatuses openList(int button)
    {
        grantStorage();
        MainActivity main = launch().get();
        main.findViewById(button).performClick();
        return follow(main, RecentStatuses.class).get();
    }
}
