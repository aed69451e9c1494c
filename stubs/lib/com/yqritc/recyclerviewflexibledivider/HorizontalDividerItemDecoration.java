/*
 * Stand-in for yqritc RecyclerView-FlexibleDivider's HorizontalDividerItemDecoration: a line
 * between the rows of a vertical list. It hands on to the support library's
 * DividerItemDecoration; the Builder makes its divider drawable from the colour and size (line
 * height in px) or else the drawable, inset by the left/right margins.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

public class HorizontalDividerItemDecoration extends DividerItemDecoration {

    private static final int DEFAULT_SIZE = 2;

    /** divider null keeps DividerItemDecoration's own (the theme's list divider). */
    private HorizontalDividerItemDecoration(Context context, Drawable divider) {
        super(context, VERTICAL);
        if (divider != null) {
            setDrawable(divider);
        }
    }

    public static class Builder {

        private final Context context;
        private Integer color;
        private Drawable drawable;
        private Integer size;
        private int leftMargin;
        private int rightMargin;

        public Builder(Context context) {
            this.context = context;
        }

        /** The line's colour; it is used instead of a drawable. */
        public Builder color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /** The drawable drawn as the line (at its own height) when no colour is given. */
        public Builder drawable(@DrawableRes int id) {
            this.drawable = ContextCompat.getDrawable(context, id);
            return this;
        }

        /** The height in pixels of a coloured line (default 2). */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /** Space left free at the left and right ends of the line, in pixels. */
        public Builder margin(int leftMargin, int rightMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            Drawable line;
            if (color != null) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(color);
                shape.setSize(0, size != null ? size : DEFAULT_SIZE);
                line = shape;
            } else if (drawable != null) {
                line = drawable;
            } else {
                return new HorizontalDividerItemDecoration(context, null);
            }
            if (leftMargin != 0 || rightMargin != 0) {
                line = new InsetDrawable(line, leftMargin, 0, rightMargin, 0);
            }
            return new HorizontalDividerItemDecoration(context, line);
        }
    }
}
