/*
 * Stand-in for fr.ganfra MaterialSpinner: a Spinner with the library's hint rule. With a hint
 * (app:ms_hint), the adapter given to setAdapter is wrapped so that row 0 is the hint;
 * setSelection and getSelectedItemPosition count that row, while the OnItemSelectedListener gets
 * position - 1 (the hint row reports -1), once for each selection as on a phone (the host reports
 * setSelection(int) at once and again at layout). A position below 0 selects the hint row. setError keeps
 * an error, drawn as a red line (and its text, when not empty) under the spinner, until it is
 * set again (null clears it). Without a hint it is a plain Spinner.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {

    private static final int ERROR_COLOR = Color.rgb(0xE7, 0x49, 0x2E);
    private static final int HINT_COLOR = Color.argb(0x61, 0, 0, 0);

    private CharSequence hint;
    private CharSequence error;
    private Paint errorPaint;
    /** The position last reported to a listener (none after a new adapter). */
    private int reported = INVALID_POSITION;

    public MaterialSpinner(Context context) {
        super(context);
        setOnItemSelectedListener(null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialSpinner);
        try {
            hint = a.getString(R.styleable.MaterialSpinner_ms_hint);
        } finally {
            a.recycle();
        }
        setOnItemSelectedListener(null);
    }

    private int hintRows() {
        return hint != null ? 1 : 0;
    }

    /** Shows the adapter's rows, after the hint row when there is a hint. */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        reported = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    /**
     * The listener gets position - 1 when there is a hint (-1 for the hint row). The spinner always
     * has its own listener (the constructors install it, with no listener to hand on to), so a
     * selection made before the app's listener is set (AlarmDetalheActivity) still reaches it.
     */
    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && position != reported) {
                    reported = position;
                    listener.onItemSelected(parent, view, position - hintRows(), id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null)
                    listener.onNothingSelected(parent);
            }
        });
    }

    /** Position 0 is the hint row when there is a hint; below 0 means row 0. */
    @Override
    public void setSelection(int position) {
        super.setSelection(Math.max(position, 0));
    }

    /** Position 0 is the hint row when there is a hint; below 0 means row 0. */
    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(Math.max(position, 0), animate);
    }

    /** Shows the error under the spinner (an empty text shows only the red line); null clears it. */
    public void setError(CharSequence error) {
        this.error = error;
        invalidate();
    }

    public CharSequence getError() {
        return error;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (error == null) {
            return;
        }
        if (errorPaint == null) {
            errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            errorPaint.setColor(ERROR_COLOR);
            errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    getResources().getDisplayMetrics()));
        }
        float line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        canvas.drawRect(0, getHeight() - line, getWidth(), getHeight(), errorPaint);
        if (error.length() > 0) {
            canvas.drawText(error.toString(), getPaddingLeft(), getHeight() - 2 * line, errorPaint);
        }
    }

    /** The given adapter's rows after one hint row (when there is a hint). */
    private final class HintAdapter extends BaseAdapter {

        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private boolean isHint(int position) {
            return position < hintRows();
        }

        @Override
        public int getCount() {
            return adapter.getCount() + hintRows();
        }

        @Override
        public Object getItem(int position) {
            return isHint(position) ? hint : adapter.getItem(position - hintRows());
        }

        @Override
        public long getItemId(int position) {
            return isHint(position) ? AdapterView.INVALID_ROW_ID : adapter.getItemId(position - hintRows());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return hintRows() == 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isHint(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isHint(position)) {
                return hintView(android.R.layout.simple_spinner_item, parent);
            }
            return adapter.getView(position - hintRows(), reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (isHint(position)) {
                return hintView(android.R.layout.simple_spinner_dropdown_item, parent);
            }
            return adapter.getDropDownView(position - hintRows(), reusable(convertView), parent);
        }

        /** A view made for the hint row is never handed to the wrapped adapter. */
        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == HintAdapter.this ? null : convertView;
        }

        private View hintView(int layout, ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setText(hint);
            view.setTextColor(HINT_COLOR);
            view.setTag(HintAdapter.this);
            return view;
        }
    }
}
