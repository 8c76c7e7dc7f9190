/*
 * Builds Toast objects whose view is the inflated toast layout, with its text set from a string or
 * string resource and drawn in the font loaded from the fonts/arl.ttf asset; two overloads also
 * set the layout's image. Every overload follows the same steps: load the font into the shared
 * static field, inflate the layout, fill its views, then wrap the view in a new Toast with the
 * given duration. Nothing is shown here, so the caller must call show() on the returned Toast.
 */
package tech.bravatec.statusdownloader.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tech.bravatec.statusdownloader.R;

public class CustomToast
{

    /**
     * Each makeText call overwrites this with a freshly loaded font, so it carries no state from
     * one call to the next.
     */
    static Typeface typeface;

    /**
     * Toast's own values, passed straight to setDuration.
     */
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    public static int LENGTH_SHORT = Toast.LENGTH_SHORT;

    /**
     * Inflates through the activity's own inflater and builds the Toast on the application
     * context; the activity's toast_layout_root view is passed only as the inflation parent.
     */
    public static Toast makeText(Activity context, String text, int length)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arl.ttf");

        View layout = context.getLayoutInflater().inflate(R.layout.toast, context.findViewById(R.id.toast_layout_root));

        TextView tv = layout.findViewById(R.id.text);
        tv.setText(text);
        tv.setTypeface(typeface);


        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(length);
        toast.setView(layout);
        return toast;
    }

    public static Toast makeText(Activity context, int resource, int length)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arl.ttf");

        View layout = context.getLayoutInflater().inflate(R.layout.toast, context.findViewById(R.id.toast_layout_root));

        TextView tv = layout.findViewById(R.id.text);
        tv.setText(resource);
        tv.setTypeface(typeface);


        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(length);
        toast.setView(layout);
        return toast;
    }

    /**
     * The only overload that takes a plain Context, so the adapter and other code without an
     * activity can use it; it inflates with no parent through the system inflater service and
     * builds the Toast on the given context itself.
     */
    public static Toast makeText(Context context, int resource, int duration)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arl.ttf");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast, null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(resource);
        text.setTypeface(typeface);


        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }

    public static Toast makeText(Activity context, String text, int length, int image)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arl.ttf");

        View layout = context.getLayoutInflater().inflate(R.layout.toast, context.findViewById(R.id.toast_layout_root));

        TextView tv = layout.findViewById(R.id.text);
        tv.setText(text);
        tv.setTypeface(typeface);

        // The image overloads expect the layout to contain an img view; the text-only overloads
        // leave that view as the layout defines it.
        ImageView img = layout.findViewById(R.id.img);
        img.setImageResource(image);


        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(length);
        toast.setView(layout);
        return toast;
    }

    public static Toast makeText(Activity context, int resource_text, int length, int image)
    {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arl.ttf");

        View layout = context.getLayoutInflater().inflate(R.layout.toast, context.findViewById(R.id.toast_layout_root));

        TextView tv = layout.findViewById(R.id.text);
        tv.setText(resource_text);
        tv.setTypeface(typeface);

        ImageView img = layout.findViewById(R.id.img);
        img.setImageResource(image);


        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(length);
        toast.setView(layout);
        return toast;
    }
}
