package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.lorvavo.arouse.resta.android.util.networking.Error;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Reads the fragment arguments and applies the cancelable argument for APIErrorDialogFragment.
 * builder().build() returns this type.
 */
public final class APIErrorDialogFragment_
    extends APIErrorDialogFragment
    implements HasViews
{

    public final static String ERROR_ARG = "error";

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

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        onAfterInject();
    }

    public static APIErrorDialogFragment_.FragmentBuilder_ builder() {
        return new APIErrorDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Missing keys keep the field defaults: no error and cancelable true.
            if (args.containsKey("error")) {
                error = ((Error) args.getSerializable("error"));
            }
            if (args.containsKey("cancelable")) {
                cancelable = args.getBoolean("cancelable");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<APIErrorDialogFragment_.FragmentBuilder_, APIErrorDialogFragment>
    {


        @Override
        public APIErrorDialogFragment build() {
            APIErrorDialogFragment_ fragment_ = new APIErrorDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Error is Serializable; its link map is a Gson LinkedTreeMap, which is Serializable too.
         */
        public APIErrorDialogFragment_.FragmentBuilder_ error(Error error) {
            args.putSerializable("error", error);
            return this;
        }

        public APIErrorDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

    }

}
