// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library.adapter.base), on the real RecyclerView.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a data list, with header views shown first (each its own item). Positions given to
 * {@link #getItem} and to the click listeners are data positions (adapter position minus the headers);
 * {@link #expand}/{@link #collapse} take adapter positions.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** View type of the first header; header i has this plus i, far from any data type. */
    private static final int HEADER_TYPE = 0x10000000;

    private final int layoutResId;
    private final List<T> data;
    private final List<View> headers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Data type of the item at a data position; one type unless a subclass says otherwise. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    /**
     * Counts every header here; the library wraps all headers in one layout item and returns at
     * most 1.
     */
    public int getHeaderLayoutCount() {
        return headers.size();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? HEADER_TYPE + position : getDefItemViewType(position - headers.size());
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        int header = viewType - HEADER_TYPE;
        if (header >= 0 && header < headers.size()) {
            return (K) new BaseViewHolder(headers.get(header));
        }
        // Always a plain BaseViewHolder cast to K; the library creates the adapter's own K
        // subclass.
        K holder = (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position - headers.size());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position >= headers.size()) {
            convert(holder, data.get(position - headers.size()));
        }
    }

    /** A child view wired by {@link BaseViewHolder#addOnClickListener} was clicked. */
    void onChildClick(View view, int adapterPosition) {
        if (onItemChildClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, adapterPosition - headers.size());
        }
    }

    /** Shows the sub items of the expandable item at this adapter position right after it. */
    @SuppressWarnings("unchecked")
    public void expand(int position) {
        T item = getItem(position - headers.size());
        if (item instanceof AbstractExpandableItem && !((AbstractExpandableItem<?>) item).isExpanded()) {
            AbstractExpandableItem<?> expandable = (AbstractExpandableItem<?>) item;
            List<T> subItems = (List<T>) expandable.getSubItems();
            data.addAll(position - headers.size() + 1, subItems);
            expandable.setExpanded(true);
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, subItems.size());
        }
    }

    /** Hides the sub items of the expanded item at this adapter position. */
    public void collapse(int position) {
        T item = getItem(position - headers.size());
        if (item instanceof AbstractExpandableItem && ((AbstractExpandableItem<?>) item).isExpanded()) {
            AbstractExpandableItem<?> expandable = (AbstractExpandableItem<?>) item;
            int from = position - headers.size() + 1;
            int count = expandable.getSubItems().size();
            data.subList(from, from + count).clear();
            expandable.setExpanded(false);
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
