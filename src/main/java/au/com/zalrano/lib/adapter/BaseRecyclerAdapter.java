/*
 * Generic RecyclerView adapter that keeps a list of items. Its add and remove helpers change the
 * list and post the matching item-level change notification. Each bound row gets its item through
 * the ViewHolder's populate. A row's click or long-click goes to handleClick, which turns the
 * row's current adapter position back into an item through getItem and passes it to the listeners
 * set on the adapter. The list is created on first access, so every method works before setItems
 * is called.
 */
package au.com.zalrano.lib.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import au.com.zalrano.lib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter<T>.ViewHolder> {
    protected Handler mHandler = new Handler();
    /**
     * Holds the list passed to setItems itself, not a copy, so the adapter and the caller change
     * the same list.
     */
    private List<T> items;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    /**
     * Sends no notification, so after replacing the list call notifyDataSetChanged or the
     * RecyclerView keeps showing the old rows.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.populate(getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public List<T> getItems() {
        if(items == null){
            items = new ArrayList<>();
        }
        return items;
    }

    public T getItem(int position) {
        return getItems().get(position);
    }

    /**
     * Skips an item already present by equals. Otherwise the item is appended, so indexOf finds it
     * at the end: with three items it is inserted and notified at index 3.
     */
    public void addItem(T item) {
        if (!getItems().contains(item)) {
            getItems().add(item);
            int index = getItems().indexOf(item);
            notifyItemInserted(index);
        }
    }

    public void add(int index, T item) {
        // Accepts 0 to size inclusive, so with two items index 2 appends. Any other index is
        // ignored without error.
        if (index >= 0 && getItems().size() >= index) {
            getItems().add(index, item);
            notifyItemInserted(index);
        }
    }

    public void removeItem(T item) {
        int position = getPosition(item);
        if (position >= 0) {
            getItems().remove(position);
            notifyItemRemoved(position);
        }
    }

    public int getPosition(T item) {
        return getItems().indexOf(item);
    }

    public void remove(int position) {
        // An out-of-range position throws here from get.
        T item = getItems().get(position);
        if (getItems().contains(item)) {
            getItems().remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clearList() {
        getItems().clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Inner rather than static, so each holder reads its adapter's items and listeners. bindViews
     * runs inside this constructor, before a subclass's own field initializers, and those
     * initializers would overwrite any field it sets.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ViewUtils.setPressedState(itemView);
        }

        public abstract void bindViews(View itemView);

        public void populate(T item) {
        }

        @Override
        public void onClick(View v) {
            handleClick(v, false);
        }

        @Override
        public boolean onLongClick(View v) {
            return handleClick(v, true);
        }

        /**
         * On a long click, the long-click listener runs first, then the click listener with
         * isLongClick true. Returns true only when a click listener is set. A row without an
         * adapter position, being removed or waiting for a layout after a change, ignores it.
         */
        private boolean handleClick(View v, boolean isLongClick) {
            boolean clicked = false;
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return clicked;
            }
            T item = getItem(getAdapterPosition());
            if (isLongClick && onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, item);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, item, isLongClick);
                clicked = true;
            }
            return clicked;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, boolean isLongClick);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item);
    }
}
