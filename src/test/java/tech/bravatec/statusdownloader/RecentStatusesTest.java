/*
 * Robolectric tests of the status list screen: which folder and title each list type shows, what
 * happens when folders disappear, the flip between big and grid styles, and the up button. Lists
 * are opened through the launcher's buttons with Phone.openList(), and rows are reached by file
 * name through Phone.row(), which maps a name to its reversed position. Style is kept in the
 * STATUS_DOWNLOADER shared preferences, and a flip restarts the list with the same type.
 */
package tech.bravatec.statusdownloader;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentStatusesTest
{
    @Test
    public void listShowsTheFolderInReverseOrderUnderItsTitle() throws Exception
    {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"})
            Phone.put(Phone.NORMAL, name, new byte[]{1});
        RecentStatuses list = Phone.openList(R.id.main_recent_normal);
        // Lets layout and the row bindings finish before rows are looked up.
        Phone.settle();

        assertEquals(list.getString(R.string.normal_statuses), list.getTitle().toString());
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recent_recycler_view)).getAdapter().getItemCount());
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"})
        {
            Phone.row(list, Phone.NORMAL, name).findViewById(R.id.list_item_layout_show).performClick();
            // Each row opens the file it was bound to, and since row() maps names to reversed
            // positions, this proves the list order as well.
            assertEquals(name, shadowOf(list).getNextStartedActivity().getData().getLastPathSegment());
        }
    }

    @Test
    public void businessAndDownloadedListsTakeTheirFoldersAndTitles() throws Exception
    {
        Phone.put(Phone.BUSINESS, "a.jpg", new byte[]{1});
        RecentStatuses business = Phone.openList(R.id.main_recent_business);
        assertEquals(business.getString(R.string.business_statuses), business.getTitle().toString());
        assertEquals(1, ((RecyclerView) business.findViewById(R.id.recent_recycler_view)).getAdapter().getItemCount());

        Phone.put(Phone.DOWNLOADED, "b.jpg", new byte[]{1});
        Phone.put(Phone.DOWNLOADED, "c.jpg", new byte[]{1});
        RecentStatuses downloaded = Phone.openList(R.id.main_downloaded);
        assertEquals(downloaded.getString(R.string.downloaded_statuses), downloaded.getTitle().toString());
        assertEquals(2, ((RecyclerView) downloaded.findViewById(R.id.recent_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void listsOfFoldersGoneMeanwhileAreEmptyAndTheDownloadedOneIsMade() throws Exception
    {
        Phone.put(Phone.NORMAL, "a.jpg", new byte[]{1});
        Phone.grantStorage();
        MainActivity main = Phone.launch().get();
        // Both deletions happen after launch, so the button is still shown but its folder is gone
        // when the list opens.
        assertTrue(Phone.file(Phone.NORMAL + "a.jpg").delete() && Phone.file(Phone.NORMAL).delete());
        main.findViewById(R.id.main_recent_normal).performClick();
        RecentStatuses normal = Phone.follow(main, RecentStatuses.class).get();
        // A missing folder gives an empty list instead of a crash.
        assertEquals(0, ((RecyclerView) normal.findViewById(R.id.recent_recycler_view)).getAdapter().getItemCount());

        assertTrue(Phone.file(Phone.DOWNLOADED).delete());
        main.findViewById(R.id.main_downloaded).performClick();
        RecentStatuses list = Phone.follow(main, RecentStatuses.class).get();

        // Opening the downloaded list makes its folder again.
        assertTrue(Phone.file(Phone.DOWNLOADED).isDirectory());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recent_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void gridStyleFlipsIsSavedAndReopensTheSameType() throws Exception
    {
        Phone.photo(Phone.NORMAL, "a.jpg", Color.RED);
        RecentStatuses big = Phone.openList(R.id.main_recent_normal);
        Phone.settle();
        int screen = big.findViewById(R.id.recent_recycler_view).getWidth();
        View row = Phone.row(big, Phone.NORMAL, "a.jpg");
        assertEquals(screen, row.findViewById(R.id.list_item_image).getWidth());
        // The big style fills the width at 16:9, using integer maths; for a width of 480 the
        // height is 270.
        assertEquals(screen * 9 / 16, row.findViewById(R.id.list_item_image).getHeight());
        // Only the big row layout has the back image.
        assertNotNull(row.findViewById(R.id.list_item_image_back));
        assertIcon(big, android.R.drawable.ic_menu_gallery);

        assertTrue(shadowOf(big).clickMenuItem(R.id.action_big_style));
        assertTrue(big.isFinishing());
        // GRID_STYLE reads as true when unset, so false here can only come from the flip having
        // been saved.
        assertFalse(big.getSharedPreferences("STATUS_DOWNLOADER", Context.MODE_PRIVATE).getBoolean("GRID_STYLE", true));
        // The flip finishes the list and starts a new one, which follow() creates from the
        // recorded intent.
        RecentStatuses small = Phone.follow(big, RecentStatuses.class).get();
        Phone.settle();
        assertEquals("normal", small.getIntent().getStringExtra("type"));
        row = Phone.row(small, Phone.NORMAL, "a.jpg");
        assertEquals(screen / 3, row.findViewById(R.id.list_item_image).getWidth());
        // A grid cell is a third of the width, truncated first and then taken to 16:9; for a width
        // of 480 that gives 160 by 90.
        assertEquals(screen / 3 * 9 / 16, row.findViewById(R.id.list_item_image).getHeight());
        assertNull(row.findViewById(R.id.list_item_image_back));
        // The icon shows the style the button switches to, and it changes with each flip.
        assertIcon(small, android.R.drawable.ic_menu_sort_by_size);
    }

    private static void assertIcon(RecentStatuses list, int icon)
    {
        Toolbar bar = list.findViewById(R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_big_style);
        // Each getDrawable call makes a new object, so only the shared constant states can be
        // compared.
        assertEquals(list.getDrawable(icon).getConstantState(), item.getIcon().getConstantState());
    }

    @Test
    public void upActsAsBack() throws Exception
    {
        RecentStatuses list = Phone.openList(R.id.main_downloaded);
        // The home item is the toolbar's up arrow.
        assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
        assertTrue(list.isFinishing());
    }
}
