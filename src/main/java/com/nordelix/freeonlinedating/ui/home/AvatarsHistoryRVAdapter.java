/*
 * Binds a list of avatar upload records to rows that show each record's status and time. The
 * status text is coloured for two specific status values. The adapter holds the caller's list by
 * reference.
 */
package com.nordelix.freeonlinedating.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.models.AvatarUploadingModel;

import java.util.List;

public class AvatarsHistoryRVAdapter extends RecyclerView.Adapter<AvatarsHistoryRVAdapter.DataViewHolder> {
    List<AvatarUploadingModel> dataList;
    Context mContext;

    /**
     * Keeps the caller's list itself, so the caller's later changes to it appear on the next bind
     * once the adapter is notified.
     */
    AvatarsHistoryRVAdapter(List<AvatarUploadingModel> items, Context context) {
        dataList = items;
        mContext = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatars_history, parent, false);
        return new DataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        AvatarUploadingModel data = dataList.get(position);
        holder.tvTitle.setText(data.getStatus());
        // One status string turns the title green and the other red. Other
        // statuses keep whatever colour the holder already has.
        if (data.getStatus().equals("Одобрено"))
            holder.tvTitle.setTextColor(Color.GREEN);
        if (data.getStatus().equals("Отклонено")) {
            holder.tvTitle.setTextColor(Color.RED);
        }
        holder.tvTime.setText(data.getTime());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Ids are simply positions, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type. A recycled holder is therefore
     * only reused for the same position and never carries another row's text colour.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the row's views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView tvTitle;
        TextView tvTime;

        DataViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvTime = v.findViewById(R.id.tvTime);
            cv = v.findViewById(R.id.cv);
        }
    }
}
