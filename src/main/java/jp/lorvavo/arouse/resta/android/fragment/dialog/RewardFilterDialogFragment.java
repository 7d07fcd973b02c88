/*
 * Builds one CheckBox per RewardManager category and option inside the two layouts, checks each
 * one whose identifier is in RewardManager's stored selection, and on the enter button writes the
 * checked identifiers back before posting the update event and closing. Cancel just closes,
 * leaving the stored selection as it was. The two maps are the only link from a box to its
 * identifier, so the selection is read from them rather than from the layouts.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.DialogFragment;
import jp.lorvavo.arouse.resta.android.event.UpdateRewardFilterEvent;
import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardOption;
import jp.lorvavo.arouse.resta.android.util.RewardManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 広告の絞り込みダイアログ. One toggle per category (disabled when no ad has it) and per option;
 * applying stores the selection in RewardManager and posts UpdateRewardFilterEvent.
 */
@EFragment(R.layout.fragment_dialog_reward_filter)
public class RewardFilterDialogFragment extends DialogFragment {

    @Bean
    protected RewardManager rewardManager;

    @ViewById(R.id.category_layout)
    protected LinearLayout categoryLayout;

    @ViewById(R.id.option_layout)
    protected LinearLayout optionLayout;

    /**
     * Toggles by category / option identifier.
     */
    private final Map<String, CheckBox> categoryCheckBoxes = new HashMap<>();
    /**
     * Keyed by identifier, so a duplicate identifier keeps only the later box, and only that box
     * is read on enter.
     */
    private final Map<String, CheckBox> optionCheckBoxes = new HashMap<>();

    @AfterViews
    protected void onAfterViews() {
        Set<String> categoryIdentifiers = rewardManager.getSelectedCategoryIdentifiers();
        for (RewardCategory category : rewardManager.getCategories()) {
            CheckBox checkBox = addCheckBox(categoryLayout, category.getName(), category.getText_color(), category.getBackground_color());
            checkBox.setChecked(categoryIdentifiers.contains(category.getIdentifier()));
            // A disabled box keeps its checked state and is still collected on enter, so a stored
            // category that has no rewards stays selected.
            checkBox.setEnabled(category.isHas_reward());
            categoryCheckBoxes.put(category.getIdentifier(), checkBox);
        }
        Set<String> optionIdentifiers = rewardManager.getSelectedOptionIdentifiers();
        for (RewardOption option : rewardManager.getOptions()) {
            // Options are never disabled, unlike categories.
            CheckBox checkBox = addCheckBox(optionLayout, option.getTitle(), option.getText_color(), option.getBackground_color());
            checkBox.setChecked(optionIdentifiers.contains(option.getIdentifier()));
            optionCheckBoxes.put(option.getIdentifier(), checkBox);
        }
    }

    private CheckBox addCheckBox(LinearLayout layout, String text, String textColor, String backgroundColor) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(text);
        // Colours must be strings Color.parseColor accepts, such as #RRGGBB.
        checkBox.setTextColor(Color.parseColor(textColor));
        // Any string Color.parseColor rejects throws here, which stops the whole dialog from being
        // built.
        checkBox.setBackgroundColor(Color.parseColor(backgroundColor));
        layout.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return checkBox;
    }

    @Click(R.id.enter_button)
    protected void onClickEnterButton() {
        // Both sets are rebuilt from the boxes' current states; with everything unchecked, two
        // empty sets are passed.
        rewardManager.setFilteringCondition(checkedIdentifiers(categoryCheckBoxes), checkedIdentifiers(optionCheckBoxes));
        // Posted after storing, so a subscriber that reads RewardManager on receipt sees the new
        // condition.
        EventBus.getDefault().post(new UpdateRewardFilterEvent());
        dismiss();
    }

    @Click(R.id.cancel_button)
    protected void onClickCancelButton() {
        dismiss();
    }

    private static Set<String> checkedIdentifiers(Map<String, CheckBox> checkBoxes) {
        // The result is a HashSet, so callers get the identifiers in no particular order.
        Set<String> identifiers = new HashSet<>();
        for (Map.Entry<String, CheckBox> entry : checkBoxes.entrySet()) {
            if (entry.getValue().isChecked()) identifiers.add(entry.getKey());
        }
        return identifiers;
    }
}
