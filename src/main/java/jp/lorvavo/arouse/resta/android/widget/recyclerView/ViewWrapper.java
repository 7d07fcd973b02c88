/*
 * ViewHolder that keeps its item view under its own type V, so getItemView hands it back with no
 * cast.
 */
package jp.lorvavo.arouse.resta.android.widget.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 任意のViewをそのまま保持するViewHolder
 *
 * @param <V> 保持するViewの型
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    private V view;

    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getItemView() {
        return view;
    }
}
