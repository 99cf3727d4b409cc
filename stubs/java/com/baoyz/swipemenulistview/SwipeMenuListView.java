/*
 * Replacement for SwipeMenuListView (com.baoyz.swipemenulistview is not served): a ListView whose
 * row, swiped in the set direction, shows the menu items the creator gave it beside its content;
 * a tapped item calls the listener with the row's position, and the menu closes unless the
 * listener returns true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the given adapter so that each row is a horizontal layout holding the wrapped row's view,
 * stretched, and, for the one open row only, a button for each menu item at that item's width.
 * Opening or closing a row notifies the last registered observer so the list redraws.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private float downX;
    private int downPosition = INVALID_POSITION;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                // dx is positive for a swipe in the set direction: with DIRECTION_LEFT (1), a move
                // from x 300 to 200 gives (200 - 300) * -1 = 100, which opens the row if it passes
                // the slop, while a swipe the other way closes any open row. Unlike the library,
                // which slides the menu along with the finger, nothing moves here until release.
                float dx = (ev.getX() - downX) * -direction;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (downPosition != INVALID_POSITION && Math.abs(dx) > slop) {
                    setOpenPosition(dx > 0 ? downPosition : INVALID_POSITION);
                    // Turning the release into a cancel keeps the swiped row from also being
                    // clicked.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setOpenPosition(int position) {
        openPosition = position;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof MenuAdapter) {
            ((MenuAdapter) adapter).changed();
        }
    }

    private class MenuAdapter implements ListAdapter {

        private final ListAdapter content;
        private DataSetObserver observer;

        MenuAdapter(ListAdapter content) {
            this.content = content;
        }

        void changed() {
            if (observer != null) {
                observer.onChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View old = null;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                old = row.getChildAt(0);
                row.removeAllViews();
            }
            View item = content.getView(position, old, row);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition && menuCreator != null) {
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    row.addView(button(menu, position, i), new LinearLayout.LayoutParams(
                            menu.getMenuItems().get(i).width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }

        private View button(final SwipeMenu menu, final int position, final int index) {
            SwipeMenuItem item = menu.getMenuItems().get(index);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            button.setTextColor(item.titleColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setBackground(item.background);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        setOpenPosition(INVALID_POSITION);
                    }
                }
            });
            return button;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            observer = dataSetObserver;
            content.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            observer = null;
            content.unregisterDataSetObserver(dataSetObserver);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return content.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return content.isEnabled(position);
        }

        @Override
        public int getCount() {
            return content.getCount();
        }

        @Override
        public Object getItem(int position) {
            return content.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return content.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return content.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return content.isEmpty();
        }
    }
}
