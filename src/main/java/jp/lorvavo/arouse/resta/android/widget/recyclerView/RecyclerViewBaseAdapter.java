package jp.lorvavo.arouse.resta.android.widget.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewを{@link ViewWrapper}で包むRecyclerViewの基底アダプター
 * <p/>
 * Subclasses build each row in {@link #onCreateItemView} and bind it in onBindViewHolder. The
 * list in {@link #items} is empty, never null, until set.
 */
public abstract class RecyclerViewBaseAdapter extends RecyclerView.Adapter<ViewWrapper> {

    protected List items = new ArrayList();

    /**
     * 表示するアイテムを置き換え、全体を再描画します。
     *
     * @param items アイテムのリスト
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * ItemViewを生成します。
     *
     * @param parent   parent view
     * @param viewType item view type
     * @return item view
     */
    protected abstract View onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = onCreateItemView(parent, viewType);
        // Views built in code (the AA cells' build(Context)) have no layout params yet; they get
        // the full row width, as rows inflated against the parent do.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewWrapper<>(view);
    }
}
