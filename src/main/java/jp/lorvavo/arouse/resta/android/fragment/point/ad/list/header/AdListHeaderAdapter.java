/*
 * Pager adapter that turns each campaign map in a list into one header content view, filled from
 * the map's "image" and "name" strings. A click on a page passes that page's whole map to the
 * registered listener. The owning view must call setCampaignList before the adapter is attached,
 * because getCount reads the list directly. Pages are added to the container in instantiateItem
 * and removed in destroyItem, and the page view itself is the key object the pager tracks.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.view.LoopPagerAdapter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * ヘッダーのアダプター
 */
@EBean
public class AdListHeaderAdapter extends LoopPagerAdapter {

    /** コンテキスト */
    @RootContext
    protected Context context;
    /** カンペーンのリスト */
    private List campaignList;
    /** ヘッダーViewのリスナー */
    private OnClickHeaderViewListener headerViewListener;

    /**
     * ヘッダー表示のデータ
     *
     * @param campaignList {@link List}
     */
    public void setCampaignList(List campaignList) {
        this.campaignList = campaignList;
    }

    /**
     * ヘッダーViewのリスナー
     *
     * @param headerViewListener {@link OnClickHeaderViewListener}
     */
    public void setHeaderViewListener(OnClickHeaderViewListener headerViewListener) {
        this.headerViewListener = headerViewListener;
    }

    @Override
    public int getCount() {
        // setCampaignList must have been called first, because this reads the list directly. The
        // page count is exactly the list size, so a duplicated list yields duplicated pages.
        return campaignList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdListHeaderContentView view = AdListHeaderContentView_.build(context);
        if (campaignList != null) {
            // Each element must be a Map. Any other type fails this cast when its page is built.
            final Map data = (Map) campaignList.get(position);
            view.setImage(
                    (String) data.get("image"),
                    (String) data.get("name")
            );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, not when the page is built. A
                    // listener set after the page exists still receives the click.
                    if (headerViewListener != null) {
                        headerViewListener.onClick(data);
                    }
                }
            });

            container.addView(view);
        }

        // The returned view is the key object: isViewFromObject compares it with the page view,
        // and destroyItem removes it from the container.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** HeaderViewのボタンのコールバック */
    public interface OnClickHeaderViewListener {
        /**
         * ヘッダーViewのButtonクリック時に呼ばれる
         *
         * @param data カンペーンデータ {@link Map}
         */
        void onClick(Map data);
    }

}
