// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library.adapter.base.entity).
package com.chad.library.adapter.base.entity;

/**
 * An item of a multi-type list; the type picks its row layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
