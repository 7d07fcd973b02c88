/*
 * Shows one store's detail screen, using store data kept as a JSON string in a fragment argument.
 * On each resume, a store map without a latitude is first fetched from the shop detail API;
 * otherwise the stored map is used directly. setData fills the views, writes the full map back to
 * jsonStoreData and the arguments, and asks the map for its marker. Every click handler,
 * onMapReady and both event handlers read that same JSON through getStoreData, so it is the state
 * they all share. Members card events set member_card_id, which switches the members card button
 * between registration and the card detail.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.SubActivity;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.event.RegisterMembersCardEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateMembersCardCodeEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.members.detail.MembersCardDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.members.detail.MembersCardDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.res.ColorRes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The generated subclass inflates this layout and injects the beans, views, color and arguments
 * before onAfterViews runs.
 */
@EFragment(R.layout.fragment_stamp_card_store_detail)
public class StampCardStoreDetailFragment extends Fragment implements OnMapReadyCallback {
    @Bean
    protected APIClient apiClient;
    @Bean
    protected DisplayUtils displayUtils;

    @ViewById(R.id.content_image_view)
    protected ImageView contentImageView;

    @ViewById(R.id.content_image_progress)
    protected ProgressBar contentImageProgress;

    @ViewById(R.id.icon_image_view)
    protected ImageView iconImageView;

    @ViewById(R.id.icon_image_progress)
    protected ProgressBar iconImageProgress;

    @ViewById(R.id.category_text_view)
    protected TextView categoryTextView;

    @ViewById(R.id.comment_layout)
    protected RelativeLayout commentLayout;

    @ViewById(R.id.comment_text_view)
    protected TextView commentTextView;

    @ViewById(R.id.members_card_layout)
    protected RelativeLayout membersCardLayout;

    @ViewById(R.id.members_card_button)
    protected RoundRectButton membersCardButton;

    @ViewById(R.id.address_text_view)
    protected TextView addressTextView;

    @ViewById(R.id.info_layout)
    protected LinearLayout infoLayout;

    @ViewById(R.id.tel_layout)
    protected LinearLayout telLayout;

    @ViewById(R.id.web_layout)
    protected LinearLayout webLayout;

    @ViewById(R.id.tel_text_view)
    protected TextView telTextView;

    @ViewById(R.id.web_text_view)
    protected TextView webTextView;

    @ViewById(R.id.facebook_layout)
    protected LinearLayout facebookLayout;

    @ViewById(R.id.facebook_text_view)
    protected TextView facebookTextView;

    @ViewById(R.id.info_divider_1)
    protected ImageView infoDivider1;

    @ViewById(R.id.info_divider_2)
    protected ImageView infoDivider2;

    @ViewsById({R.id.tel_arrow, R.id.web_arrow, R.id.facebook_arrow})
    protected List<View> arrows;

    @ColorRes(R.color.gray)
    protected int grayColor;

    /**
     * Serialized store map and the single copy of store state. It needs at least "name" and "id",
     * because onAfterViews reads the name and getData reads the id. Each rewrite is also put into
     * the arguments, so a recreated fragment starts from the latest copy.
     */
    @FragmentArg
    protected String jsonStoreData;

    @FragmentArg
    protected String jsonCardData;

    /**
     * Child map fragment found in onAfterViews. setData calls getMapAsync on it, and the members
     * card navigation removes it.
     */
    protected SupportMapFragment mapFragment;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // The title comes from the argument data at first; setData sets it again from the fetched
        // name.
        setTitle((String) getStoreData().get("name"));
        showBackButton();

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // Each arrow gets a drawn chevron: an open path from top left to right middle to bottom
        // left, stroked in gray one unit wide converted to pixels. On a 10 by 20 canvas the path
        // runs (0,0), (10,10), (0,20).
        for (View arrow : arrows) {
            arrow.setBackground(new ShapeDrawable(new Shape() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    Path path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(canvas.getWidth(), canvas.getHeight() / 2.0F);
                    path.lineTo(0, canvas.getHeight());
                    paint.setColor(grayColor);
                    paint.setStrokeWidth(displayUtils.getPxInPixel(1));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                }
            }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing or empty "lat" marks the data as incomplete, so it is fetched. After setData
        // saves the full reply, later resumes find lat and skip the network call.
        if (TextUtils.isEmpty((String) getStoreData().get("lat"))) {
            getData();

        } else {
            setData(new Gson().fromJson(jsonStoreData, Map.class));
        }
    }

    @SuppressWarnings("unchecked")
    private Map getStoreData() {
        // Parses the JSON again on each call, so each caller gets a new map. Changing it does not
        // affect jsonStoreData until it is serialized back, as the event handlers do.
        return new Gson().fromJson(jsonStoreData, Map.class);
    }

    private void getData() {
        // The progress dialog is tagged with the PROGRESS name so that both callbacks can dismiss
        // it by that tag.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        // The store id is formatted into the shop detail endpoint; the reply's "shop" entry
        // becomes the new store data.
        apiClient.POST(String.format(APIDefine.SHOP_DETAIL, (String) getStoreData().get("id")), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                setData((Map) data.get("shop"));
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // The error dialog is tagged GET_DATA, and its answer returns through
                // onActivityResult, which retries or leaves the screen.
                APIErrorDialogFragment_.builder().error(error).build().show(StampCardStoreDetailFragment.this, Dialog.GET_DATA.name());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setData(Map data) {
        if (data != null) {
            // The store must be saved here before the map callback runs, because onMapReady reads
            // lat and lng back through getStoreData, not from this map.
            jsonStoreData = new Gson().toJson(data);
            getArguments().putString("jsonStoreData", jsonStoreData);
        } else {
            // A reply without the store entry leaves the screen as it is.
            return;
        }

        setTitle((String) getStoreData().get("name"));

        // Both callbacks hide the spinner, so it goes away whether the image loads or fails.
        apiClient.IMAGE((String) data.get("image"), contentImageView, new ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                contentImageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Error error) {
                contentImageProgress.setVisibility(View.GONE);
            }
        });

        apiClient.IMAGE((String) data.get("icon"), iconImageView, new ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                iconImageProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Error error) {
                iconImageProgress.setVisibility(View.GONE);
            }
        });

        categoryTextView.setText((String) data.get("category"));

        String comment = (String) data.get("description");
        // With no description, the whole comment block is hidden, not just its text.
        if (TextUtils.isEmpty(comment)) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentTextView.setText(comment);
        }

        // The members card section shows only when is_member_card is the string "1". The label
        // follows the same member_card_id test that onClickOpenMembersCard uses to choose
        // registration or detail.
        if (TextUtils.equals("1", (String) data.get("is_member_card"))) {
            String membersCardID = (String) data.get("member_card_id");
            if (TextUtils.isEmpty(membersCardID)) {
                membersCardButton.setText("メンバーズカード追加");

            } else {
                membersCardButton.setText("メンバーズカード");
            }

        } else {
            membersCardLayout.setVisibility(View.GONE);
        }

        // The map fills in later through onMapReady on this fragment.
        mapFragment.getMapAsync(this);

        StringBuilder address = new StringBuilder();

        String postcode = (String) data.get("postcode");
        if (!TextUtils.isEmpty(postcode)) {
            // Expects at least seven characters: three, a hyphen, then the next four, after the
            // postal mark and followed by a line break. "1234567" becomes "〒123-4567" and a new
            // line.
            address.append("〒").append(postcode.substring(0, 3)).append("-").append(postcode.substring(3, 7)).append("\n");
        }

        // State, city, street and building are joined with no separators, each skipped when empty.
        String state = (String) data.get("state");
        if (!TextUtils.isEmpty(state)) {
            address.append(state);
        }

        String city = (String) data.get("city");
        if (!TextUtils.isEmpty(city)) {
            address.append(city);
        }

        String streetAddress = (String) data.get("address");
        if (!TextUtils.isEmpty(streetAddress)) {
            address.append(streetAddress);
        }

        String building = (String) data.get("building");
        if (!TextUtils.isEmpty(building)) {
            address.append(building);
        }

        addressTextView.setText(address);


        boolean hasTel, hasWeb, hasFacebook;

        String tel = (String) data.get("tel");
        hasTel = !TextUtils.isEmpty(tel);
        if (hasTel) {
            // Underlining marks the number as tappable; onClickTel dials it.
            SpannableString spannableString = new SpannableString(tel);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            telTextView.setText(spannableString);
        } else {
            // An empty value hides the row, so its click handler can only run when the value
            // exists.
            telLayout.setVisibility(View.GONE);
        }

        String url = (String) data.get("site_url");
        hasWeb = !TextUtils.isEmpty(url);
        if (hasWeb) {
            SpannableString spannableString = new SpannableString(url);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            webTextView.setText(spannableString);
        } else {
            webLayout.setVisibility(View.GONE);
        }

        String facebookURL = (String) data.get("facebook_url");
        hasFacebook = !TextUtils.isEmpty(facebookURL);
        if (hasFacebook) {
            SpannableString spannableString = new SpannableString(facebookURL);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            facebookTextView.setText(spannableString);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }

        // Tel, web and Facebook rows share two dividers. With none present the whole block is
        // hidden. Divider 1 stays only between tel and a later row, divider 2 only between web
        // and Facebook.
        if (!hasTel && !hasWeb && !hasFacebook) {
            infoLayout.setVisibility(View.GONE);

        } else {
            // For example, tel and Facebook present but no web: divider 1 stays, because tel has a
            // later row, and divider 2 is hidden, because web is missing.
            if (!hasTel || (!hasWeb && !hasFacebook)) {
                infoDivider1.setVisibility(View.GONE);
            }

            if (!hasWeb || !hasFacebook) {
                infoDivider2.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Map data = getStoreData();

        // Latitude and longitude are held as strings in the map and parsed to doubles here.
        LatLng latLng = new LatLng(Double.valueOf((String) data.get("lat")), Double.valueOf((String) data.get("lng")));
        // Each resume asks for the map again, so the marker of the last one is cleared first.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(latLng).title((String) data.get("name")));
        // Zoom level 15 centres the camera on the store marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered from creation to destruction, not just while visible, so card events posted
        // while the registration screen is open still reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * When the updated card is this store's members card, its ID is saved as "member_card_id". A
     * later click on the members card button then opens the card detail instead of registration.
     */
    @SuppressWarnings("unchecked")
    @Subscribe
    public void onReceiveUpdateMembersCardEvent(UpdateMembersCardCodeEvent event) {
        Gson gson = new Gson();

        Map storeData = getStoreData();

        if (TextUtils.equals(event.getCardID(), (String) storeData.get("member_card"))) {
            storeData.put("member_card_id", event.getCardID());
            // The change is saved to the arguments too. The button label is not changed here; the
            // next onResume runs setData on this JSON, which gives the button the card label.
            jsonStoreData = gson.toJson(storeData);
            getArguments().putString("jsonStoreData", jsonStoreData);
        }
    }

    /**
     * Handles registration the same way as an update: a matching card ID becomes member_card_id.
     */
    @SuppressWarnings("unchecked")
    @Subscribe
    public void onReceiveRegisterMembersCardEvent(RegisterMembersCardEvent event) {
        Gson gson = new Gson();

        Map storeData = getStoreData();

        if (TextUtils.equals(event.getCardID(), (String) storeData.get("member_card"))) {
            storeData.put("member_card_id", event.getCardID());
            jsonStoreData = gson.toJson(storeData);
            getArguments().putString("jsonStoreData", jsonStoreData);
        }
    }

    @SuppressWarnings("unchecked")
    @Click(R.id.members_card_button)
    protected void onClickOpenMembersCard() {
        Map data = getStoreData();

        String membersCardID = (String) data.get("member_card_id");

        // With no card ID yet, the registration screen opens with the store's card ID and the
        // barcode type looked up from member_card_type.
        if (TextUtils.isEmpty(membersCardID)) {
            SubActivity_.intent(this).extra("type", SubActivity.Type.MEMBERS_CARD_REGISTER)
                    .extra("cardID", (String) data.get("member_card"))
                    .extra("barcodeType", BarcodeType.idOf((String) data.get("member_card_type")))
                    .start();

        } else {
            // The card detail gets a small JSON with only the store name and the member card ID.
            Map cardData = new HashMap();
            cardData.put("name", data.get("name"));
            cardData.put("id", data.get("member_card_id"));

            MembersCardDetailFragment membersCardDetailFragment
                    = MembersCardDetailFragment_.builder().jsonCardData(new Gson().toJson(cardData)).build();

            // The map fragment is removed in its own transaction on the child manager, committed
            // before this fragment is replaced.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(mapFragment);
            transaction.commit();

            transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
            // The card detail replaces this fragment in the main container, and the back stack
            // entry brings this screen back, where onResume runs again.
            transaction.replace(R.id.main_container, membersCardDetailFragment, membersCardDetailFragment.getClass().getName());
            transaction.addToBackStack(membersCardDetailFragment.getClass().getName());
            transaction.commit();
        }
    }

    @Click(R.id.address_text_view)
    protected void onClickOpenMap() {
        Map data = getStoreData();

        // Builds the same address as the screen shows, but without the postcode line, as the map
        // search text.
        StringBuilder addressBuilder = new StringBuilder();

        String state = (String) data.get("state");
        if (!TextUtils.isEmpty(state)) {
            addressBuilder.append(state);
        }

        String city = (String) data.get("city");
        if (!TextUtils.isEmpty(city)) {
            addressBuilder.append(city);
        }

        String streetAddress = (String) data.get("address");
        if (!TextUtils.isEmpty(streetAddress)) {
            addressBuilder.append(streetAddress);
        }

        String building = (String) data.get("building");
        if (!TextUtils.isEmpty(building)) {
            addressBuilder.append(building);
        }

        // Encoded so that spaces and non-ASCII characters are safe in a URI query.
        String address = Uri.encode(addressBuilder.toString());

        // A null launch intent means the maps app is not installed, so the search opens as a web
        // URL instead.
        Intent googleMapsIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");

        if (googleMapsIntent == null) {
            String url = String.format("http://maps.google.co.jp/maps?q=%s", address);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

        } else {
            // Uses the stored latitude and longitude at zoom 16, with the address as the search
            // text for the pin.
            String geoUri = String.format("geo:%s, %s?z=16&q=%s", data.get("lat"), data.get("lng"), address);
            googleMapsIntent.setAction(Intent.ACTION_VIEW);
            googleMapsIntent.setData(Uri.parse(geoUri));
            googleMapsIntent.setPackage("com.google.android.apps.maps");
            startActivity(googleMapsIntent);
        }
    }

    @Click(R.id.tel_layout)
    protected void onClickTel() {
        String tel = "tel:".concat((String) getStoreData().get("tel"));
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        startActivity(intent);
    }

    @Click(R.id.web_layout)
    protected void onClickWeb() {
        String url = (String) getStoreData().get("site_url");
        // The stored URL is opened as given with ACTION_VIEW, so whichever app handles that
        // address opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Click(R.id.facebook_layout)
    protected void onClickFacebook() {
        String url = (String) getStoreData().get("facebook_url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dialog results carry their tag. Only GET_DATA is acted on: retry fetches again, and
        // anything else pops the back stack and leaves this screen.
        if (data != null) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                switch (Dialog.valueOf(tag)) {
                    case GET_DATA:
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
     * The constant names are used as dialog tags when showing, dismissing and reading dialog
     * results.
     */
    private enum Dialog {
        PROGRESS,
        GET_DATA,
    }
}
