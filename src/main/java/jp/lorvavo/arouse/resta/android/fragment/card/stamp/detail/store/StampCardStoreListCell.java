/*
 * A row view that shows a store's icon, loaded asynchronously through APIClient, and its name,
 * both read from the "icon" and "name" keys of a map. bind keeps the in-flight image Future in the
 * image view's tag. When a recycled row is bound again, the previous download is cancelled before
 * the next starts. Either callback clears the tag and hides the spinner once the load ends.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.fragment_stamp_card_store_list_cell)
public class StampCardStoreListCell extends LinearLayout {

    @ViewById(R.id.icon_image_view) protected ImageView iconImageView;
    @ViewById(R.id.icon_image_progress) protected ProgressBar iconImageProgress;
    @ViewById(R.id.name_text_view) protected TextView nameTextView;

    @Bean protected APIClient apiClient;

    public StampCardStoreListCell(Context context) {
        super(context);
    }

    /**
     * The child view fields must already be set, because bind uses them without null checks.
     */
    public void bind(final Map data) {
        // Cancel current loading image task
        if (iconImageView.getTag() != null) {
            Future future = (Future) iconImageView.getTag();
            future.cancel();
        }

        // Icon image
        iconImageView.setImageBitmap(null);
        // The spinner stays visible until one of the callbacks below runs.
        iconImageProgress.setVisibility(View.VISIBLE);
        // The image view itself is handed to the loader, which is why any earlier request for this
        // view is cancelled above.
        Future<ImageView> future = apiClient.IMAGE((String) data.get("icon"), iconImageView, new ImageCallback() {
            @Override
            public void onSuccess(Bitmap result) {
                // Clearing the tag means the next bind finds nothing to cancel.
                iconImageView.setTag(null);
                iconImageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error exception) {
                iconImageView.setTag(null);
                iconImageProgress.setVisibility(View.GONE);
            }
        });
        // Remembered so the next bind on this recycled view can cancel it.
        iconImageView.setTag(future);

        // Name
        nameTextView.setText((String) data.get("name"));
    }
}
