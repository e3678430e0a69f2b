/*
 * Binds the filtered user list to grid cells, each showing a round photo, and opens the profile
 * screen when a cell is tapped. The adapter keeps the caller's list object by reference. Each
 * position gets its own view type, so a cell's holder is only reused for that same position.
 */
package com.nordelix.freeonlinedating.ui.searching;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordelix.freeonlinedating.ProfileActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.models.UserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PeopleRVAdapter extends RecyclerView.Adapter<PeopleRVAdapter.SimpleViewHolder> {
    private ArrayList<UserModel> list;
    Context context;

    public PeopleRVAdapter(ArrayList<UserModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, viewGroup, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder viewHolder, final int position) {
        // When the user has no photo URL, no image is loaded and the image view keeps whatever it
        // already shows. A blocked user with a URL gets the blocked drawable instead of the photo.
        if (list.get(position).getPhotoUrl() != null)
            Glide.with(context)
                    .asBitmap()
                    .load(list.get(position).isBlocked() ? R.drawable.blocked_user : list.get(position).getPhotoUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation))
                    .into(viewHolder.circleImageView);
        viewHolder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped user is placed in ProfileActivity's static field before the activity
                // starts. The position used is the one captured when the cell was bound.
                ProfileActivity.userModel = list.get(position);
                context.startActivity(new Intent(context, ProfileActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so an item's id changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every item a separate view type, so RecyclerView never
        // hands one position's holder to another position.
        return position;
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImageView;

        SimpleViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.ivUser);
        }
    }
}
