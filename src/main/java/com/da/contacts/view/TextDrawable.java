package com.da.contacts.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle with a short text centred on it in white, for contacts without a photo.
 */
public class TextDrawable extends ShapeDrawable
{
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color)
    {
        super(new OvalShape());
        // The oval is filled with this colour. The text is drawn over it in white.
        getPaint().setColor(color);
        this.text = text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /** No size of its own, so that an ImageView draws it at the view's size. */
    @Override
    public int getIntrinsicWidth()
    {
        return -1;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return -1;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The text is half the shorter side, so 96px bounds give 48px text.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // drawText takes a baseline. Since ascent is negative, subtracting half of ascent plus
        // descent centres the glyphs vertically.
        canvas.drawText(text, bounds.centerX(),
                bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class Builder
    {
        public TextDrawable buildRound(String text, int color)
        {
            return new TextDrawable(text, color);
        }
    }
}
