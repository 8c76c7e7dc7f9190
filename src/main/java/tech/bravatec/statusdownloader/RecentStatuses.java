/*
 * Shows the files of one folder as a single-column list, with the folder chosen by the "type"
 * extra: the normal status folder, the business status folder or the download folder. The files go
 * to ImagesAdapter together with the type, this activity, a style flag and an item width. The
 * style flag is kept in shared preferences and toggled from the menu. Toggling saves the new value
 * and restarts the activity with the same intent, so that onCreate rebuilds the list with the new
 * style.
 */
package tech.bravatec.statusdownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import tech.bravatec.statusdownloader.helper.ImagesAdapter;

public class RecentStatuses extends AppCompatActivity {

    /**
     * Expected to be "normal", "business" or "downloaded". Any other value leaves the list empty
     * and the title unchanged, while a missing extra gives null, and a switch on a null String
     * throws NullPointerException.
     */
    private String activityType;
    private ArrayList<File> files;
    private Point size;
    private SharedPreferences pref;
    private static SharedPreferences.Editor editor;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private ImagesAdapter imagesAdapter;

    /**
     * This default applies only until declareItems reads the saved value.
     */
    private boolean bigStyle = true;
    Typeface typeface;

    private final String PREF_NAME = "STATUS_DOWNLOADER";
    private final String KEY_STYLE = "GRID_STYLE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_statuses);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/arl.ttf");
        try{
            Toolbar mToolBar = findViewById(R.id.action_bar);
            TextView mTitle = (TextView) mToolBar.getChildAt(0);
            mTitle.setTypeface(typeface);
            mTitle.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams lp = mTitle.getLayoutParams();
            lp.width = Toolbar.LayoutParams.MATCH_PARENT;
            lp.height = Toolbar.LayoutParams.WRAP_CONTENT;
            mTitle.setLayoutParams(lp);
        }catch (Exception e){
            Log.e("RECENT_STATUSES", e.getMessage());
        }
        activityType = getIntent().getStringExtra("type");

        declareItems();

        checkType();

    }

    private void declareItems() {
        mRecyclerView = findViewById(R.id.recent_recycler_view);
        // One column in both styles; the style changes only the item width passed to the adapter.
        int noOfColumns = 1;
        mLayoutManager = new StaggeredGridLayoutManager(noOfColumns, StaggeredGridLayoutManager.VERTICAL);


        pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = pref.edit();
        size = new Point();
        // Screen width in pixels, which is the base for the item width computed in checkType.
        getWindowManager().getDefaultDisplay().getSize(size);
        // An absent key reads as true, so the first launch uses the big style.
        bigStyle = pref.getBoolean(KEY_STYLE, true);

    }

    private void checkType() {
        files = new ArrayList<>();
        switch (activityType){
            case "normal":
                File normalFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/.Statuses/");
                // listFiles gives null when the folder is gone or can't be read.
                File[] normalFiles = normalFolder.listFiles();
                if (normalFiles != null)
                    files.addAll(  Arrays.asList(normalFiles));
                setTitle(R.string.normal_statuses);
                break;

            case "business":
                File businessFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp Business/Media/.Statuses/");
                File[] businessFiles = businessFolder.listFiles();
                if (businessFiles != null)
                    files.addAll(  Arrays.asList(businessFiles));
                setTitle(R.string.business_statuses);
                break;

            case "downloaded":
                File downFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/Downloaded Statuses/");
                // Only this folder is created when absent. A newly created folder yields an empty
                // list. The two source folders are reached only through buttons MainActivity shows
                // when the folder exists, though it may be gone by the time the list opens.
                File[] downFiles = downFolder.listFiles();
                if (downFiles != null)
                    files.addAll(  Arrays.asList(downFiles));
                else
                    downFolder.mkdir();
                setTitle(R.string.downloaded_statuses);
                break;
        }

        // Big style passes the full screen width and small style passes a third of it, using
        // integer division. A 1080-pixel screen gives 1080 or 360, and a 1000-pixel screen gives
        // 1000 or 333.
        imagesAdapter = new ImagesAdapter(files, activityType, this, bigStyle, bigStyle ? size.x : size.x/3);
        Collections.reverse(files);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(imagesAdapter);
        imagesAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_big_style);
        // The menu icon reflects the current style: the gallery icon in big style, the
        // sort-by-size icon otherwise.
        if (bigStyle)
            menuItem.setIcon(android.R.drawable.ic_menu_gallery);

        else
            menuItem.setIcon(android.R.drawable.ic_menu_sort_by_size);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                super.onBackPressed();
                return true;


            case R.id.action_big_style:
                bigStyle = !bigStyle;
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the restarted activity reads the new value in declareItems.
                editor.putBoolean(KEY_STYLE, bigStyle);
                editor.apply();
                // Reusing the launching intent keeps the "type" extra, so the restarted screen
                // lists the same folder in the new style.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
