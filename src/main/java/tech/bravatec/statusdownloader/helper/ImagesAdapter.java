/*
 * Binds a list of status image and video files to RecyclerView rows, each showing a thumbnail and
 * three actions: open the file in a viewer, copy it into a Downloaded Statuses folder on external
 * storage, and share it. A file counts as downloaded only if a file with the same name exists in
 * that folder, and rows switch their icons, labels and listeners on that test. Videos get
 * thumbnails through a shared Picasso instance that has a video handler added, and images through
 * Picasso's default instance. After a download attempt the row is rebound, the media scanner is
 * asked to index the copy, and a counter in shared preferences is increased.
 */
package tech.bravatec.statusdownloader.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tech.bravatec.statusdownloader.R;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder>
{

    private Typeface typeface;

    /**
     * Chooses between the list_item and list_item_2 row layouts; only the big style also fills the
     * second, background image view.
     */
    private boolean bigStyle = true;

    /**
     * imageWidth is the target thumbnail width for every load; mContext is assigned in
     * onCreateViewHolder, so binding, copying and the click handlers rely on at least one holder
     * having been created.
     */
    public ImagesAdapter(ArrayList<File> files, String type, Context context, boolean bigStyle, int imageWidth)
    {
        this.files = files;
        this.type = type;
        this.bigStyle = bigStyle;
        this.imageWidth = imageWidth;
    }

    private String type;
    private Context mContext;
    /**
     * Read only by position; the adapter never adds or removes entries, so the caller owns the
     * list and must notify the adapter when it changes.
     */
    private List<File> files;
    private int imageWidth;
    private static Picasso picassoInstance;

    /**
     * Lets Picasso decode thumbnails for local videos: a request such as video:/storage/x.mp4
     * parses to scheme video and path /storage/x.mp4, and load grabs a frame from that path
     * through ThumbnailUtils. Requests with any other scheme are left to Picasso's other handlers.
     */
    private static class VideoRequestHandler extends RequestHandler
    {

        private String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data)
        {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException
        {
            // MINI_KIND asks for the smaller thumbnail size, and the result is reported to Picasso
            // as loaded from disk.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bm, Picasso.LoadedFrom.DISK);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view;
        if (bigStyle)
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_2, parent, false);
        }
        // The typeface is rebuilt on every holder creation. The Picasso instance, with its threads
        // and cache, is built once and shared by every list, as it is never shut down.
        mContext = parent.getContext();
        if (picassoInstance == null)
        {
            picassoInstance = new Picasso.Builder(mContext.getApplicationContext()).addRequestHandler(new VideoRequestHandler()).build();
        }
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/arl.ttf");
        return new ViewHolder(view);
    }

    @SuppressLint({"RecyclerView", "RtlHardcoded"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {
        // Target path of the download copy: the external storage root plus the source file's name,
        // so x.jpg maps to Downloaded Statuses/x.jpg under that root. Every downloaded check below
        // tests whether this file exists.
        final File downloaded = new File(Environment.getExternalStorageDirectory().getPath() + "/Downloaded Statuses/" + files.get(position).getName());

        // Any name containing mp4 anywhere is handled as a video; every other name is loaded as an
        // image.
        if (files.get(position).getName().contains("mp4"))
        {
            // Prefers the downloaded copy when it exists. The video: prefix routes the load to
            // VideoRequestHandler, and a height of 0 lets Picasso keep the aspect ratio at the
            // given width.
            picassoInstance.load("video:" + (downloaded.exists() ? downloaded.getPath() : files.get(position).getPath())).resize(imageWidth, 0).into(holder.imageView);
            if (bigStyle)
            {
                picassoInstance.load("video:" + (downloaded.exists() ? downloaded.getPath() : files.get(position).getPath())).resize(imageWidth, 0).into(holder.imageViewBack);
            }
            holder.showImage.setImageResource(R.drawable.ic_play);
            holder.showText.setText(mContext.getString(R.string.play_video));
            // The listener checks for the downloaded copy again at click time instead of using the
            // result from bind time, and the read-permission flag lets the viewer app open the
            // FileProvider content URI.
            holder.showLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            downloaded.exists() ? downloaded : files.get(position));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/*");
                    mContext.startActivity(intent);
                }
            });
        }
        else
        {
            // Images use Picasso's default instance rather than picassoInstance and always load
            // the original file, even when a downloaded copy exists.
            Picasso.with(mContext).load(files.get(position)).resize(imageWidth, 0).into(holder.imageView);
            if (bigStyle)
            {
                Picasso.with(mContext).load(files.get(position)).resize(imageWidth, 0).into(holder.imageViewBack);
            }
            holder.showImage.setImageResource(R.drawable.ic_view);
            holder.showText.setText(mContext.getString(R.string.show_image));
            holder.showLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            downloaded.exists() ? downloaded : files.get(position));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "image/*");
                    mContext.startActivity(intent);
                }
            });
        }

        // A downloaded row shows the like icon with an empty label; any other row shows the
        // download icon and its label.
        holder.downloadImage.setImageResource(downloaded.exists() ? R.drawable.ic_like : R.drawable.ic_download);
        holder.downloadText.setText(downloaded.exists() ? "" : mContext.getString(R.string.download));
        if (downloaded.exists())
        {
            holder.downloadLayout.setVisibility(View.GONE);
            // Rows are recycled, so the listener left by an earlier binding of a file that was not
            // yet downloaded must be cleared as well as the button hidden.
            holder.downloadLayout.setOnClickListener(null);
            // Shares the downloaded copy and picks the MIME type from its name.
            holder.shareLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(downloaded.getName().contains("mp4") ? "video/*" : "image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", downloaded));
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
                }
            });
        }
        else
        {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.downloadLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Runs the copy inside the click on the main thread; on an IOException the
                        // user gets the error toast through the Context overload of CustomToast.
                        copy(files.get(position), downloaded, position);
                    }
                    catch (IOException e)
                    {
                        CustomToast.makeText(mContext, R.string.some_thing_wrong, CustomToast.LENGTH_LONG).show();
                    }

                }
            });
            // Before a download, sharing sends the original file.
            holder.shareLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(files.get(position).getName().contains("mp4") ? "video/*" : "image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", files.get(position)));
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
                }
            });
        }


        holder.showText.setTypeface(typeface);
        holder.downloadText.setTypeface(typeface);
        holder.shareText.setTypeface(typeface);

    }

    private final String PREF_NAME = "STATUS_DOWNLOADER";

    /**
     * Streams src into dst. The outer finally runs after the copy or after any exception: it
     * closes the input, rebinds the row at position so it picks up the new exists() state,
     * requests a media scan of dst and increases the download counter.
     */
    private void copy(File src, File dst, int position) throws IOException
    {
        InputStream in = new FileInputStream(src);
        try
        {
            OutputStream out = new FileOutputStream(dst);
            try
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                // Reached only once the whole source has been written, before out is closed.
                CustomToast.makeText(mContext, R.string.download_finished, CustomToast.LENGTH_LONG).show();
            }
            catch (IOException e)
            {
                // A partial copy would count as downloaded.
                dst.delete();
                throw e;
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
            notifyItemChanged(position);

            try
            {
                // Below Android N the scan uses MediaScannerConnection with a logging callback;
                // from N on it broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for dst.
                // Any exception from either path is swallowed, so the counter update below still
                // runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    MediaScannerConnection.scanFile(mContext, new String[]{dst.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener()
                            {
                                public void onScanCompleted(String path, Uri uri)
                                {
                                    Log.d("ContentValues", "Finished scanning " + path);
                                }
                            });
                }
                else
                {
                    Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanner.setData(Uri.fromFile(dst));
                    mContext.sendBroadcast(scanner);
                }
            }
            catch (Exception e)
            {
                //Do nothing
            }

            // Counts downloads under the key downloaded in the STATUS_DOWNLOADER preferences,
            // starting from 0 when the key is unset, so 4 becomes 5; apply writes asynchronously.
            SharedPreferences preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("downloaded", preferences.getInt("downloaded", 0) + 1);
            editor.apply();
        }
    }

    /**
     * Looks up each row view once when a row is inflated, so binding only sets content;
     * imageViewBack is used only in big style.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {

        LandscapeImageView imageView;
        LandscapeImageView imageViewBack;

        RelativeLayout downloadLayout;
        RelativeLayout shareLayout;
        RelativeLayout showLayout;

        TextView showText;
        ImageView showImage;

        TextView downloadText;
        ImageView downloadImage;

        TextView shareText;
        ImageView shareImage;

        ViewHolder(View view)
        {
            super(view);

            imageView = view.findViewById(R.id.list_item_image);
            imageViewBack = view.findViewById(R.id.list_item_image_back);

            downloadLayout = view.findViewById(R.id.list_item_layout_download);
            shareLayout = view.findViewById(R.id.list_item_layout_share);
            showLayout = view.findViewById(R.id.list_item_layout_show);

            showText = view.findViewById(R.id.list_item_show_text);
            showImage = view.findViewById(R.id.list_item_show_image);

            downloadText = view.findViewById(R.id.list_item_download_text);
            downloadImage = view.findViewById(R.id.list_item_download_image);

            shareText = view.findViewById(R.id.list_item_share_text);
            shareImage = view.findViewById(R.id.list_item_share_image);
        }
    }

    @Override
    public int getItemCount()
    {
        // One row for each file.
        return files.size();
    }
}
