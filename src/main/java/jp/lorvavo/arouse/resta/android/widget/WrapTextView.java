package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 複数行に折り返して表示する説明文・条件文用のTextView
 * <p/>
 * The screens use it only through TextView's own methods (setText, setLines, getLineCount).
 */
public class WrapTextView extends TextView {

    public WrapTextView(Context context) {
        super(context);
    }

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
