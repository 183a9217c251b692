/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (com.commonsware.cwac:merge), which no Maven
 * registry serves. Only the members the app calls are here: a ListAdapter that concatenates adapters
 * and single views, each of which can be hidden and shown again (setActive), and that follows the
 * data changes of the adapters it holds.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** One part of the merged list: an adapter, or a single view wrapped in a one-row adapter. */
    private static class Piece {
        final ListAdapter adapter;
        boolean active = true;

        Piece(ListAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /** One-row adapter around a single view; the view is its own item. */
    private static class SingleViewAdapter extends BaseAdapter {
        final View view;
        final boolean enabled;

        SingleViewAdapter(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return enabled;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        @Override
        public int getItemViewType(int position) {
            // never recycled: the view is shown as it is
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }
    }

    private final List<Piece> pieces = new ArrayList<>();

    private final DataSetObserver cascade = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
        super();
    }

    /** Adds an adapter; its rows follow the rows already added. */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter));
        adapter.registerDataSetObserver(cascade);
        notifyDataSetChanged();
    }

    /** Adds a single view as a row that cannot be selected. */
    public void addView(View view) {
        addView(view, false);
    }

    /** Adds a single view as a row, selectable when enabled. */
    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(new SingleViewAdapter(view, enabled)));
        notifyDataSetChanged();
    }

    /** Shows or hides the rows of an adapter added with addAdapter. */
    public void setActive(ListAdapter adapter, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    /** Shows or hides a view added with addView. */
    public void setActive(View view, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.adapter instanceof SingleViewAdapter && ((SingleViewAdapter) piece.adapter).view == view) {
                piece.active = isActive;
            }
        }
        notifyDataSetChanged();
    }

    /** The adapter that owns the row at this position of the merged list (null if none). */
    public ListAdapter getAdapter(int position) {
        for (Piece piece : pieces) {
            if (!piece.active) {
                continue;
            }
            int size = piece.adapter.getCount();
            if (position < size) {
                return piece.adapter;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece piece : pieces) {
            if (piece.active) {
                total += piece.adapter.getCount();
            }
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            if (!piece.active) {
                continue;
            }
            int size = piece.adapter.getCount();
            if (position < size) {
                return piece.adapter.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (Piece piece : pieces) {
            if (!piece.active) {
                continue;
            }
            int size = piece.adapter.getCount();
            if (position < size) {
                return piece.adapter.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Piece piece : pieces) {
            if (!(piece.adapter instanceof SingleViewAdapter)) {
                total += piece.adapter.getViewTypeCount();
            }
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        // the types of each adapter are shifted past those of the adapters before it
        int typeOffset = 0;
        for (Piece piece : pieces) {
            boolean singleView = piece.adapter instanceof SingleViewAdapter;
            if (piece.active) {
                int size = piece.adapter.getCount();
                if (position < size) {
                    int type = piece.adapter.getItemViewType(position);
                    return (singleView || type < 0) ? IGNORE_ITEM_VIEW_TYPE : typeOffset + type;
                }
                position -= size;
            }
            if (!singleView) {
                typeOffset += piece.adapter.getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            if (!piece.active) {
                continue;
            }
            int size = piece.adapter.getCount();
            if (position < size) {
                return piece.adapter.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            if (!piece.active) {
                continue;
            }
            int size = piece.adapter.getCount();
            if (position < size) {
                return piece.adapter.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
