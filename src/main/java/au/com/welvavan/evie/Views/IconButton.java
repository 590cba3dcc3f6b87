/*
 * A button whose icon, given by drawable resource id, sits at the start side of its text, which is
 * before the text in left-to-right layouts.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an icon before its text.
 */
public class IconButton extends Button {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int drawableId) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
    }
}
