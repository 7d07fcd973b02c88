/*
 * A button with rounded-corner backgrounds. Its buttonColor XML attribute picks one of three
 * prepared background drawables. setBackgroundColor instead builds a state list of rounded fills
 * for the disabled, normal and pressed states from one color. cornerRadius is filled by
 * RoundRectButton_ only after these constructors return, which works because the shapes read it
 * only when drawing.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.DimensionRes;

@EView
public class RoundRectButton extends Button {

    protected @DimensionRes(R.dimen.round_rect_corner_radius) float cornerRadius;

    public RoundRectButton(Context context) {
        super(context);
    }

    /**
     * Only the constructors that take an attribute set apply buttonColor; the context-only one
     * keeps the button's default background.
     */
    public RoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributeSet(context, attrs);
    }

    public RoundRectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributeSet(context, attrs);
    }

    private void setAttributeSet(Context context, AttributeSet attributeSet) {

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundRectButton);

        if (typedArray != null) {

            // getInt falls back to 0 when the attribute is absent, and codeOf maps 0 to GREEN, so
            // a button without buttonColor still gets the green background. An unknown code gives
            // null and leaves the background untouched.
            Type type = Type.codeOf(typedArray.getInt(R.styleable.RoundRectButton_buttonColor, 0));

            if (type != null) {
                switch (type) {

                    case GREEN:
                        setBackground(ContextCompat.getDrawable(context, R.drawable.round_rect_button_green_background));
                        break;

                    case ORANGE:
                        setBackground(ContextCompat.getDrawable(context, R.drawable.round_rect_button_orange_background));
                        break;

                    case GRAY:
                        setBackground(ContextCompat.getDrawable(context, R.drawable.round_rect_button_gray_background));
                        break;
                }
            }

            // Returns the array to the framework, so it must come after the last read from it.
            typedArray.recycle();
        }
    }

    @Override
    public void setBackgroundColor(int color) {

        // StateListDrawable uses the first entry that matches, so the disabled entry comes first:
        // a disabled button gets the faded color whatever its pressed state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, createDrawable(createDisabledColor(color)));
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled , -android.R.attr.state_pressed }, createDrawable(color));
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, createDrawable(createHighlightColor(color)));

        setBackground(stateListDrawable);
    }

    /**
     * Keeps the RGB and replaces the alpha with 144 whatever the input alpha was; for example
     * 0xFF00FF00 becomes 0x9000FF00.
     */
    private int createHighlightColor(int color) {
        int alpha = 144;
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Same as the highlight but with alpha 85, so 0xFF00FF00 becomes 0x5500FF00.
     */
    private int createDisabledColor(int color) {
        int alpha = 85;
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The color is fixed when the drawable is made, but cornerRadius is read on every draw. The
     * rounded rectangle always spans the whole canvas.
     */
    private Drawable createDrawable(final int color) {
        return new ShapeDrawable(new Shape() {

            @Override
            public void draw(Canvas canvas, Paint paint) {
                paint.setAntiAlias(true);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, paint);
            }
        });
    }

    private enum Type {

        GREEN(0),
        ORANGE(1),
        GRAY(2);

        private final int code;

        /**
         * Checks the three values in order and returns null when no code matches.
         */
        public static Type codeOf(int code) {
            Type ret = null;
            for (Type type: values()) {
                if (type.code == code) {
                    ret = type;
                    break;
                }
            }
            return ret;
        }

        Type(int i) {
            code = i;
        }
    }

}
