/*
 * Extends ListDialogFragment so that onCreate first copies the title, items and cancelable entries
 * of the arguments Bundle into the inherited fields and then calls onAfterInject, all before the
 * superclass onCreate runs. The nested builder writes those same keys into a Bundle and attaches
 * it to a new instance, so the builder and the reader must agree on key names. The view the
 * superclass returns is kept only so findViewById can search it.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Reads the fragment arguments and applies the cancelable argument for ListDialogFragment.
 * builder().build() returns this type.
 */
public final class ListDialogFragment_
    extends ListDialogFragment
    implements HasViews
{

    /**
     * These constants hold the same strings the reader and the builder use as literals; renaming
     * one key without the others stops that argument from arriving.
     */
    public final static String TITLE_ARG = "title";

    public final static String ITEMS_ARG = "items";

    public final static String CANCELABLE_ARG = "cancelable";

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read and setCancelable applied before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The dialog has no content view of its own, so this stays null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    /**
     * Fields are filled before onAfterInject, so an override of it already sees the argument
     * values.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        onAfterInject();
    }

    /**
     * Callers start here, for example builder().title(title).items(items).build(), and get a
     * ListDialogFragment back.
     */
    public static ListDialogFragment_.FragmentBuilder_ builder() {
        return new ListDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Missing keys keep the field defaults: no title, no items and cancelable true.
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("items")) {
                items = args.getStringArray("items");
            }
            if (args.containsKey("cancelable")) {
                cancelable = args.getBoolean("cancelable");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ListDialogFragment_.FragmentBuilder_, ListDialogFragment>
    {


        @Override
        public ListDialogFragment build() {
            ListDialogFragment_ fragment_ = new ListDialogFragment_();
            // Arguments set here are saved and restored by the FragmentManager, so the values
            // reach the fragment again after recreation.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ListDialogFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public ListDialogFragment_.FragmentBuilder_ items(String[] items) {
            args.putStringArray("items", items);
            return this;
        }

        public ListDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

    }

}
