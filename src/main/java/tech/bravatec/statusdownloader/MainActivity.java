/*
 * Launcher screen that checks for external storage read and write access and, once both are held,
 * shows buttons that open the status list in one of three modes. Each resume checks the grants
 * again. Without them the permissions panel is shown, and a rationale dialog or the system request
 * may appear. With them the button panel is shown, any recent-status button whose folder is absent
 * is hidden, and the download folder is created if missing. The permissions button opens this
 * app's system settings page, where access that was refused for good can still be granted. The
 * other buttons pass a "type" extra that RecentStatuses switches on.
 */
package tech.bravatec.statusdownloader;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * Button panel and permissions panel; showPermissionsLayout always gives them opposite
     * visibility.
     */
    LinearLayout mainButtons;
    LinearLayout mainPermissions;

    Typeface typeface;

    /**
     * Request code sent with both permission requests. The outcome is not read from a result
     * callback; the next onResume, which follows the closing of the system dialog, checks the
     * grants again.
     */
    private final int MY_PERMISSIONS_REQUEST = 534;

    /**
     * Set once the plain request below has been made. A denial for good comes back at once and
     * resumes the activity, so asking on every resume would never end.
     */
    private boolean permissionsRequested;

    Button normalButton;
    Button businessButton;
    Button historyButton;
    Button permissionsButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loaded once and applied to the toolbar title and to all four buttons and the info text,
        // so it must be set before declareItems runs.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/arl.ttf");

        // Assumes the toolbar's first child is its title TextView. If the toolbar is missing or
        // that child is another kind of view, the cast or a call throws, and the title keeps its
        // default look with only a log entry.
        try{
            Toolbar mToolBar = findViewById(R.id.action_bar);
            TextView mTitle = (TextView) mToolBar.getChildAt(0);
            mTitle.setTypeface(typeface);
            mTitle.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams lp = mTitle.getLayoutParams();
            lp.width = Toolbar.LayoutParams.MATCH_PARENT;
            lp.height = Toolbar.LayoutParams.WRAP_CONTENT;
            mTitle.setLayoutParams(lp);
            mTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_launcher_round),
                    null,null,null);
        }catch (Exception e){
            Log.e("MAIN_ACTIVITY", e.getMessage());
        }

        // Binds the views that onResume uses, so it must run here, before the first onResume.
        declareItems();


    }

    private void declareItems() {
        normalButton = findViewById(R.id.main_recent_normal);
        businessButton = findViewById(R.id.main_recent_business);
        historyButton = findViewById(R.id.main_downloaded);
        permissionsButton = findViewById(R.id.main_permissions_button);

        mainButtons = findViewById(R.id.main_buttons_layout);
        mainPermissions = findViewById(R.id.main_permissions_layout);

        normalButton.setTypeface(typeface);
        businessButton.setTypeface(typeface);
        historyButton.setTypeface(typeface);
        permissionsButton.setTypeface(typeface);

        TextView info = findViewById(R.id.main_info_text);
        info.setTypeface(typeface);

    }

    /**
     * Run on each resume that finds both grants. A button hidden here is never made visible again
     * by this class, even if its folder appears later while the activity lives.
     */
    private void checkFolders() {
        File normal = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/.Statuses/");
        File business = new File(Environment.getExternalStorageDirectory().getPath() + "/WhatsApp Business/Media/.Statuses/");

        if (!normal.exists())
            normalButton.setVisibility(View.GONE);

        if (!business.exists())
            businessButton.setVisibility(View.GONE);

        File downloadFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/Downloaded Statuses/");
        // mkdir creates only the last path part and its boolean result is not checked;
        // RecentStatuses tries again when the downloaded list opens.
        if (!downloadFolder.exists())
            downloadFolder.mkdir();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // hasPermissions may show a dialog or the system request as a side effect; when the system
        // dialog closes the activity resumes and this branch is chosen again.
        if (hasPermissions()) {
            showPermissionsLayout(false);
            checkFolders();
        } else
            showPermissionsLayout(true);

    }

    /**
     * INVISIBLE keeps the hidden panel's space in the layout, unlike GONE; true shows the
     * permissions panel and hides the buttons.
     */
    private void showPermissionsLayout(boolean permissions) {
        mainPermissions.setVisibility(permissions ? View.VISIBLE : View.INVISIBLE);
        mainButtons.setVisibility(permissions ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns true only when both read and write are granted, or on API levels below 23. A false
     * result also prompts for permission: the rationale dialog on every resume without the grants,
     * the plain request once per activity.
     */
    private boolean hasPermissions() {
        // Runtime grants exist only from API 23; on older releases the permissions are held from
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check Permissions Now
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // permission has not been granted. first time ask for permission
                // second time tell him why we need a permission.
                // NOTE: shouldShowRequestPermissionRationale
                // returns false when "never ask again" is checked
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Yes sends the same two-permission request as the branch below. No only
                    // dismisses, leaving the permissions panel and its settings button on screen.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.permission_required))
                            .setMessage(getString(R.string.give_permissions))
                            .setNegativeButton(getString(R.string.no_word), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.yes_word), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
                                }
                            })
                            .show();
                } else if (!permissionsRequested) {
                    // just request the permission
                    permissionsRequested = true;
                    // Covers the first ask and a denial with never-ask-again. In the second case
                    // the system answers at once with no dialog, so the settings button is the
                    // remaining way to grant access.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
                }
            }
        } else { // just an old device
            return true;
        }
        // Reached on every prompting path, even while a dialog is still open, so the caller shows
        // the permissions panel behind it.
        return false;
    }

    /**
     * Click handler that dispatches on the clicked view's id; ids not listed do nothing. For
     * example main_recent_business starts RecentStatuses with type "business", a string that must
     * match a case in its switch.
     */
    public void mainActivityOnClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.main_permissions_button:
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's own package name targets this app's details
                // page in system settings.
                Uri uri = Uri.fromParts("package",
                        getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                break;

            case R.id.main_recent_business:
                intent = new Intent(this, RecentStatuses.class);
                intent.putExtra("type", "business");
                startActivity(intent);
                break;
            case R.id.main_recent_normal:
                intent = new Intent(this, RecentStatuses.class);
                intent.putExtra("type", "normal");
                startActivity(intent);
                break;
            case R.id.main_downloaded:
                intent = new Intent(this, RecentStatuses.class);
                intent.putExtra("type", "downloaded");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // The home item is handled as a plain back press.
                super.onBackPressed();
                return true;

            case R.id.action_share:
                // The shared text is the app name, a newline, then a store page address ending in
                // this package name. ACTION_SEND with the text/plain type lets any app that takes
                // plain text receive it.
                String shareBody = getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                intent.setType("text/plain");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
