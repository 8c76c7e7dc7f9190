/*
 * Robolectric test of CustomToast's five makeText overloads, called with an activity or an
 * application context, with text or a string resource, and with or without a drawable. check()
 * reads the toast's custom view and asserts its text, that the font is the very typeface
 * CustomToast holds, and that an image is present only when a drawable id was passed.
 */
package tech.bravatec.statusdownloader.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.bravatec.statusdownloader.MainActivity;
import tech.bravatec.statusdownloader.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CustomToastTest
{
    @Test
    public void toastsShowTheirTextInTheAppFontWithTheImageWhereGiven()
    {
        // Building the activity supplies a real context whose resources include the toast layout
        // and the string used below.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Context context = activity.getApplicationContext();
        String share = activity.getString(R.string.share);

        check(CustomToast.makeText(activity, "Hi", CustomToast.LENGTH_LONG), "Hi", false);
        check(CustomToast.makeText(activity, R.string.share, CustomToast.LENGTH_SHORT), share, false);
        check(CustomToast.makeText(context, R.string.share, CustomToast.LENGTH_LONG), share, false);
        check(CustomToast.makeText(activity, "Hi", CustomToast.LENGTH_LONG, R.drawable.ic_like), "Hi", true);
        check(CustomToast.makeText(activity, R.string.share, CustomToast.LENGTH_SHORT, R.drawable.ic_like), share, true);
    }

    private static void check(Toast toast, String text, boolean image)
    {
        TextView view = toast.getView().findViewById(R.id.text);
        assertEquals(text, view.getText().toString());
        // assertSame requires the shared CustomToast.typeface object itself, not merely an equal
        // font.
        assertSame(CustomToast.typeface, view.getTypeface());
        ImageView img = toast.getView().findViewById(R.id.img);
        if (image)
            assertNotNull(img.getDrawable());
        else
            assertNull(img.getDrawable());
    }
}
