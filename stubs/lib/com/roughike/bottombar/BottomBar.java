/*
 * Stand-in for roughike BottomBar: a row of tabs read from a tabs XML resource
 * (<tabs><tab id="@+id/.." title=".." icon="@drawable/.."/>...</tabs>, attributes without a
 * namespace). One clickable TextView per tab, the selected one shown as selected; the
 * OnTabSelectListener hears the initial tab when it is set and every change after that.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.6f;

    private final List<TextView> tabs = new ArrayList<>();
    private final List<Integer> tabIds = new ArrayList<>();
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the tabs with those of the tabs XML resource; the first tab is selected. */
    public void setItems(@XmlRes int xmlRes) {
        removeAllViews();
        tabs.clear();
        tabIds.clear();
        currentTabPosition = 0;

        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the tabs XML", e);
        } finally {
            parser.close();
        }

        if (!tabs.isEmpty()) {
            showSelection();
            if (onTabSelectListener != null) {
                onTabSelectListener.onTabSelected(tabIds.get(currentTabPosition));
            }
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        CharSequence title = titleRes != 0 ? getResources().getText(titleRes)
                : parser.getAttributeValue(null, "title");
        int iconRes = parser.getAttributeResourceValue(null, "icon", 0);

        TextView tab = new TextView(getContext());
        if (id != View.NO_ID) {
            tab.setId(id);
        }
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (iconRes != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        tab.setClickable(true);
        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position, true);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tabs.add(tab);
        tabIds.add(id);
    }

    /** Sets the listener; it hears the current tab at once, when there are tabs. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabIds.get(currentTabPosition));
        }
    }

    /** Selects the tab; the listener hears it when it is not the current tab already. */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position < 0 || position >= tabs.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has " + tabs.size() + " tabs.");
        }
        if (position == currentTabPosition) {
            return;
        }
        currentTabPosition = position;
        showSelection();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabIds.get(position));
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public int getTabCount() {
        return tabs.size();
    }

    private void showSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == currentTabPosition;
            tabs.get(i).setSelected(selected);
            tabs.get(i).setAlpha(selected ? 1f : UNSELECTED_ALPHA);
        }
    }
}
