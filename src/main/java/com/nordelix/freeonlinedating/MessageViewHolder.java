/*
 * Looks up the child views of one chat row once, when the holder is made. An adapter can then bind
 * text, images and read marks through public fields without searching the view tree on each bind.
 */
package com.nordelix.freeonlinedating;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One chat row (item_message): own and other side's text, and own and other side's photo. The
 * adapter shows one of the four layouts.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * One container for each of the four layouts: text and image, with each in a plain form and a
     * Left form. The adapter controls which one is visible.
     */
    public View flMessage, flMessageLeft, flImageLayout, flImageLayoutLeft;
    public TextView tvMessage, tvMessageLeft;
    /**
     * Each of the four layouts has its own read-mark view, so the read state has to be set on the
     * view that belongs to the visible layout.
     */
    public ImageView iv_read, iv_read_left, iv_read_image, iv_read_image_left;
    public ImageView messageImageView, messageImageViewLeft;

    public MessageViewHolder(View v) {
        super(v);
        // Each field takes its view from the item_message layout by id.
        flMessage = v.findViewById(R.id.flMessage);
        tvMessage = v.findViewById(R.id.tvMessage);
        iv_read = v.findViewById(R.id.iv_read);
        flMessageLeft = v.findViewById(R.id.flMessageLeft);
        tvMessageLeft = v.findViewById(R.id.tvMessageLeft);
        iv_read_left = v.findViewById(R.id.iv_read_left);
        flImageLayout = v.findViewById(R.id.flImageLayout);
        messageImageView = v.findViewById(R.id.messageImageView);
        iv_read_image = v.findViewById(R.id.iv_read_image);
        flImageLayoutLeft = v.findViewById(R.id.flImageLayoutLeft);
        messageImageViewLeft = v.findViewById(R.id.messageImageViewLeft);
        iv_read_image_left = v.findViewById(R.id.iv_read_image_left);
    }
}
