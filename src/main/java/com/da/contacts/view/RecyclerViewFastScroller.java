/*
 * Puts a bubble and a thin handle side by side and ties them to one RecyclerView. Touches in the
 * handle's column move the handle, jump the list to the item at the same fraction of the height,
 * and show the bubble with that item's text; releasing the touch hides the bubble. Between drags,
 * the list's scroll listener places the handle at the list's scroll fraction. setRecyclerView must
 * run before a drag can scroll anything, and all positions use the height recorded in
 * onSizeChanged.
 */
package com.da.contacts.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.da.contacts.R;

/**
 * A handle beside a RecyclerView: dragging it scrolls the list to the matching position and
 * shows a bubble with the adapter's text for that position; it follows the list as it scrolls.
 */
public class RecyclerViewFastScroller extends LinearLayout
{
    public interface BubbleTextGetter
    {
        String getTextToShowInBubble(int pos);
    }

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    /**
     * View height from the last layout; it is zero until onSizeChanged has run.
     */
    private int height;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 48dp in pixels: the bubble is a square of this side, and the handle is a quarter as
        // wide, 12dp.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(24);
        bubble.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(size, size));

        handle = new View(context);
        handle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        addView(handle, new LayoutParams(size / 4, size));
    }

    public void setRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy)
            {
                // A visible bubble means a drag is in progress and is already placing the handle,
                // so the scroll events from its own jumps are ignored.
                if (bubble.getVisibility() == VISIBLE)
                    return;
                int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                // Maps the scroll fraction onto the height: a range of 1000, an offset of 500 and
                // a height of 800 centre the handle at 400, and a list that needs no scrolling
                // leaves it at the top.
                setPosition(range <= 0 ? 0 : height * list.computeVerticalScrollOffset() / (float) range);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Only the handle's column takes touches; the bubble's stays free.
                if (event.getX() < handle.getX())
                    return false;
            // ACTION_DOWN on the handle falls through to here, so the press itself already moves
            // the handle and scrolls the list.
            case MotionEvent.ACTION_MOVE:
                bubble.setVisibility(VISIBLE);
                setPosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float y)
    {
        int count = recyclerView == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count == 0)
            return;
        // Touches above or below the view clamp to the first or last item; with 34 items, y equal
        // to the height gives 34, which is capped to 33.
        float proportion = Math.max(0, Math.min(1, y / height));
        int position = Math.min(count - 1, (int) (proportion * count));
        recyclerView.scrollToPosition(position);
        if (recyclerView.getAdapter() instanceof BubbleTextGetter)
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
    }

    private void setPosition(float y)
    {
        // The handle is centred on y and the bubble sits just above it, with its bottom at y; each
        // is clamped inside the view.
        handle.setY(Math.max(0, Math.min(height - handle.getHeight(), y - handle.getHeight() / 2f)));
        bubble.setY(Math.max(0, Math.min(height - bubble.getHeight(), y - bubble.getHeight())));
    }
}
