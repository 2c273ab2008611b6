/*
 * Builds a toggleable icon-and-label button. setStyle stores two icon resources and two label
 * colours and resets the button to unselected. After that, setSel swaps the label colour and
 * installs a state drawable whose pressed image is the opposite state's icon, so a press previews
 * the state it would switch to. setEnabled dims the button to 30% and, while it is disabled, shows
 * a static icon with no pressed variant. The children are created in init, but nothing in this
 * class positions them.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxTiBtView extends FrameLayout {
    public static final String TAG            = "lxBtn";
    public Context             context         = null;
    public ImageView           icon            = null;
    public TextView            label           = null;

    public boolean             selected        = false;
    public int                 normalIcon      = 0;
    public int                 selectedIcon    = 0;
    public int                 normalTextColor = 0;
    public int                 selectedTextColor = 0;
    /**
     * Set to System.currentTimeMillis() when the button becomes selected, and to 0 when it is
     * deselected.
     */
    public long                selectedTime    = 0;

    /**
     * Must run before setSel can show icons, because setSel skips icon changes while either icon
     * id is 0.
     */
    public void setStyle(int normIcon, int selIcon, int normTcolor, int selTcolor) {
        normalIcon      = normIcon;
        selectedIcon    = selIcon;
        normalTextColor = normTcolor;
        selectedTextColor = selTcolor;
        setClickable(true);
        setSel(false);
    }

    public final void init(@NonNull Context context) {
        this.context = context;

        this.addView(icon = new ImageView(this.context));
        this.addView(label = new TextView(this.context));
        label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The label is anchored at the top and centred horizontally, wrapping to at most three
        // lines.
        label.setMaxLines(3);
    }

    /**
     * The first id is the resting image and the second is the pressed image. Either id being 0
     * leaves the current image untouched. A negative id gives a null drawable for that state.
     */
    public void applyIcons (Context context, int iconNormal, int iconSelected) {
        if (context == null || iconNormal == 0 || iconSelected == 0) {
            return;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawableNormal = iconNormal >= 0 ?
            context.getResources().getDrawable(iconNormal) : null;

        Drawable drawableSelected = iconSelected >= 0 ?
            context.getResources().getDrawable(iconSelected) : null;

        // StateListDrawable uses the first entry that matches. The pressed entry therefore has to
        // come before the plain enabled entry, or it would never be chosen.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed,
            android.R.attr.state_enabled }, drawableSelected);

        stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
            drawableNormal);

        // The empty state set matches everything else, including the disabled state, and falls
        // back to the resting image.
        stateListDrawable.addState(new int[]{}, drawableNormal);

        icon.setImageDrawable(stateListDrawable);
    }

    public boolean toggleSelected() {
        setSel(!selected);
        return selected;
    }

    public boolean getSel() {
        return selected;
    }

    /**
     * When disabled, the button stops taking clicks and fades to 30% alpha. Its icon becomes a
     * plain image of the current state, so presses show nothing. Re-enabling rebuilds the
     * pressed-state drawable.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.setClickable(enabled);
        this.setAlpha(enabled ? 1f : 0.3f);
        if (enabled) {
            if (selected) {
                applyIcons(context, selectedIcon, normalIcon);
            } else {
                applyIcons(context, normalIcon, selectedIcon);
            }
        } else {
            if (selected) {
                icon.setImageResource(selectedIcon);
            } else {
                icon.setImageResource(normalIcon);
            }
        }
    }

    /**
     * Selected: the selected icon is shown at rest and the normal icon while pressed. Unselected:
     * the reverse.
     */
    public void setSel(boolean select) {
        this.selected   = select;
        selectedTime    = select ? System.currentTimeMillis() : 0;

        label.setTextColor(select ? selectedTextColor : normalTextColor);

        if (context != null &&
            normalIcon != 0 && selectedIcon != 0) {
            if (this.selected) {
                applyIcons(context, selectedIcon, normalIcon);
            } else {
                applyIcons(context, normalIcon, selectedIcon);
            }
        }
    }

    public void setText(String txt) {
        label.setText(txt);
    }

    public lxTiBtView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTiBtView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTiBtView(@NonNull Context context, @Nullable AttributeSet attrs,
                      @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
