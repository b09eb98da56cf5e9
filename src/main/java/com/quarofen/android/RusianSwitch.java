/*
 * Switch preference that restyles its switch widget each time its row is bound. After the standard
 * binding it finds the first Switch in the row's view tree and gives it a custom button drawable
 * and thumb. The four constructors forward unchanged to the matching SwitchPreference
 * constructors, so it can be inflated from preference XML.
 */
package com.quarofen.android;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

public class RusianSwitch extends SwitchPreference {

    public RusianSwitch(final Context context,
                        final AttributeSet attrs,
                        final int defStyleAttr,
                        final int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RusianSwitch(final Context context,
                        final AttributeSet attrs,
                        final int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    public RusianSwitch(final Context context,
                        final AttributeSet attrs) {

        super(context, attrs);
    }

    public RusianSwitch(final Context context) {

        super(context);
    }

    // Applies the custom drawables to the switch inside the bound view
    @Override
    protected void onBindView(final View view) {

        super.onBindView(view);

        // The row view is cast to ViewGroup, and only the first Switch found is styled.
        final Switch switchView = findSwitchInChildviews((ViewGroup)view);
        switchView.setButtonDrawable(R.drawable.custom_switch);
        switchView.setThumbResource(R.color.aboutBackColor);
    }

    /**
     * Depth-first search in child order: a direct Switch child is returned before any later
     * sibling's subtree is searched. Returns null when the tree holds no Switch.
     */
    private Switch findSwitchInChildviews(final ViewGroup view) {

        for(int i = 0; i < view.getChildCount(); i++) {
            final View childView = view.getChildAt(i);

            if(childView instanceof Switch) {
                return (Switch)childView;
            } else if(childView instanceof ViewGroup){
                final Switch switchView = findSwitchInChildviews((ViewGroup)childView);

                if(switchView != null) {
                    return switchView;
                }
            }
        }

        return null;
    }
}
