/*
 * Turns a raw list of campaign maps into pager pages: getItem copies each map's "image" and "link"
 * strings and the adapter's request code into the arguments of a new CampaignPageFragment. The
 * page shows the image through APIClient and, on tap, passes the link to its parent fragment's
 * onActivityResult under that code, so it must be nested inside the fragment that hosts the pager.
 */
package jp.lorvavo.arouse.resta.android.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

/**
 * One page per campaign of the list given, duplicates included, so pager positions are list
 * positions. A state adapter is used because HomeFragment sets a new adapter on every load.
 */
public class HomeCampaignPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each element must be a Map; anything else throws ClassCastException when its page is built.
     */
    private List campaigns;
    private int requestCode;

    public HomeCampaignPagerAdapter(FragmentManager fragmentManager, List campaigns, int requestCode) {
        super(fragmentManager);
        this.campaigns = campaigns;
        this.requestCode = requestCode;
    }

    @Override
    public int getCount() {
        return campaigns.size();
    }

    @Override
    public Fragment getItem(int position) {
        Map campaign = (Map) campaigns.get(position);
        Bundle args = new Bundle();
        // A missing key stores null, and a non-string value throws ClassCastException.
        args.putString("image", (String) campaign.get("image"));
        args.putString("link", (String) campaign.get("link"));
        // The code lets the parent tell campaign taps apart from other results it handles.
        args.putInt("requestCode", requestCode);
        CampaignPageFragment fragment = new CampaignPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * キャンペーン画像1枚。タップで "link" を親フラグメントの onActivityResult に渡します。
     */
    public static class CampaignPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Everything is read from the arguments, so a page that the state adapter recreates
            // shows the same image and link.
            APIClient_.getInstance_(getContext()).IMAGE(getArguments().getString("image"), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent().putExtra("link", getArguments().getString("link"));
                    getParentFragment().onActivityResult(getArguments().getInt("requestCode"), Activity.RESULT_OK, data);
                }
            });
            return imageView;
        }
    }
}
