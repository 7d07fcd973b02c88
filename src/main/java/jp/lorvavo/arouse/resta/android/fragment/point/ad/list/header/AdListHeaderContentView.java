/*
 * Single campaign tile that loads an image from a URL and falls back to showing the campaign name
 * as text when the load fails. setImage puts the tile into the image state first, and the load
 * callback then decides which of the two views stays visible.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 広告一覧のヘッダーに表示するキャンペーン1件分のViewのクラス
 */
@EViewGroup(R.layout.fragment_ad_list_header_content)
public class AdListHeaderContentView extends LinearLayout {

    /** 広告のイメージ */
    @ViewById(R.id.campaign_image)
    protected LoadingImageView imageView;
    /**
     * Shows the campaign name in place of the image, but only after the image load has failed.
     */
    @ViewById(R.id.no_image_title)
    protected TextView noImageTitleView;

    public AdListHeaderContentView(Context context) {
        super(context);
    }

    /**
     * ヘッダーに表示する画像をセットする
     *
     * @param url 画像のURL
     * @param name 名前
     */
    public void setImage(String url, String name) {
        // The name is set now but kept invisible, so it is ready if the load fails. The image view
        // is shown until the callback reports a result.
        noImageTitleView.setVisibility(INVISIBLE);
        noImageTitleView.setText(name);
        imageView.setVisibility(VISIBLE);
        imageView.setImage(url, new LoadingImageView.ImageCallBack() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                noImageTitleView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                // On failure the image view is hidden and the name text is revealed in its place.
                imageView.setVisibility(View.INVISIBLE);
                noImageTitleView.setVisibility(View.VISIBLE);
            }
        });
    }

}
