/*
 * Looks up the four views of the empty-list layout once, in the constructor, and lets callers fill
 * them through setters. The title and action button are also public fields, while the icon and
 * description can be changed only through their setters.
 */
package com.pelnenix.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * The views of layout empty_list_view: what a list shows while it has no rows.
 */
public class EmptyListViewHolder {

    public final TextView title;
    public final Button actionButton;
    private final ImageView icon;
    private final TextView description;

    public EmptyListViewHolder(View view) {
        icon = view.findViewById(R.id.empty_list_icon);
        title = view.findViewById(R.id.empty_list_title);
        description = view.findViewById(R.id.empty_list_description);
        actionButton = view.findViewById(R.id.empty_list_action_button);
    }

    public void setIconDrawableRes(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }

    /**
     * Setting the text does not make the button do anything; a click listener has to be set
     * separately.
     */
    public void setActionButtonText(String text) {
        actionButton.setText(text);
    }

    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
