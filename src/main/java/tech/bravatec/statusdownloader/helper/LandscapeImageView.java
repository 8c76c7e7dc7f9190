/*
 * An image view whose measured height is always nine sixteenths of its measured width, so it keeps
 * a 16:9 landscape box whatever height its parent allows.
 */
package tech.bravatec.statusdownloader.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LandscapeImageView extends AppCompatImageView
{

    public LandscapeImageView(Context context)
    {
        super(context);
    }

    public LandscapeImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LandscapeImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the width from the normal measurement and derives the height with integer
        // division: 320 gives 180, and 100 gives 56.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 9 / 16);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Redraws after state changes such as being pressed, so drawables that depend on state are
        // shown up to date.
        invalidate();
    }
}
