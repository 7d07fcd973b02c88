/*
 * Shows a stamp card's terms text, fetched from the server at most once per fragment instance and
 * then kept. onAfterViews puts the kept text, null before the first fetch, into the view, and
 * onResume calls getData only while nothing is kept. getData shows a progress dialog and posts to
 * the card's terms URL; success keeps and shows the "term" value, while failure shows an error
 * dialog. That dialog's choice comes back through onActivityResult: retry fetches again, and
 * anything else pops the back stack.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.terms;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * スタンプカード利用規約
 * <p/>
 * jsonCardData is the "card" map of the card detail; its "id" names the card on the server.
 */
@EFragment(R.layout.fragment_stamp_card_terms)
public class StampCardTermsFragment extends Fragment {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.terms_text_view)
    protected TextView termsTextView;

    @FragmentArg
    protected String jsonCardData;

    /**
     * The fetched text, kept so a recreated view shows it without a new request.
     */
    private String terms;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        setTitle("利用規約");
        showBackButton();

        termsTextView.setText(terms);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching here rather than in onAfterViews means a fetch that never succeeded is tried
        // again each time the fragment resumes, while a kept text skips the request.
        if (terms == null) {
            getData();
        }
    }

    private void getData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        // jsonCardData is parsed into a plain Map only to read "id", which fills the single
        // placeholder of the CARD_TERMS pattern.
        Map cardData = new Gson().fromJson(jsonCardData, Map.class);
        apiClient.POST(String.format(APIDefine.CARD_TERMS, (String) cardData.get("id")), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // Both outcomes dismiss the progress dialog by the same tag it was shown under.
                dismissDialog(Dialog.PROGRESS.name());
                terms = (String) data.get("term");
                termsTextView.setText(terms);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(StampCardTermsFragment.this, Dialog.GET_DATA.name());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                // The tag must be one of the Dialog names, since valueOf throws
                // IllegalArgumentException for any other string.
                switch (Dialog.valueOf(tag)) {
                    case GET_DATA:
                        // Without the text there is nothing to show, so anything but retry leaves.
                        if (data.getBooleanExtra("retry", false)) {
                            getData();
                        } else {
                            getFragmentManager().popBackStack();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The names are the dialogs' fragment tags.
     */
    private enum Dialog {
        PROGRESS,
        GET_DATA,
    }
}
