/*
 * Shows the user's conversations as rows, each with the other person's name, the last message, an
 * unread badge and a photo. A tap passes the dialog to ChatActivity through its static fields and
 * opens it. A long tap asks for confirmation, then drops the dialog from this list and from the
 * own model in MainActivity, and writes the whole model back to the database under the current
 * username. The list passed in is held by reference, so removals here also change the caller's
 * list.
 */
package com.nordelix.freeonlinedating.ui.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordelix.freeonlinedating.BugReporter;
import com.nordelix.freeonlinedating.ChatActivity;
import com.nordelix.freeonlinedating.MainActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.models.DialogModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DialogsRVAdapter extends RecyclerView.Adapter<DialogsRVAdapter.DataViewHolder> {
    /**
     * Shared with the caller; the delete handler removes from it by the position captured when the
     * row was bound.
     */
    ArrayList<DialogModel> dataList;
    Context mContext;

    DialogsRVAdapter(ArrayList<DialogModel> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        return new DataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, final int position) {

        DialogModel dialogModel = dataList.get(position);
        String interlocutorName = dataList.get(position).getInterlocutor().getName();

        holder.tvName.setText(interlocutorName);

        holder.tvLastMessage.setText(dataList.get(position).getLastMessage().getText());

        ArrayList<String> unreadMessages = dialogModel.getUnreadMessages();
        // A null unread list counts as no unread messages.
        if (unreadMessages != null && unreadMessages.size() > 0) {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(String.valueOf(unreadMessages.size()));
        } else holder.tvCount.setVisibility(View.GONE);

        // With no photo URL the image view is left as it was, even for a blocked user, because the
        // blocked drawable is chosen only inside this branch.
        if (dataList.get(position).getInterlocutor().getPhotoUrl() != null) {
            // Glide shows the animated placeholder in the row's image view until the bitmap
            // arrives.
            Glide.with(mContext)
                    .asBitmap()
                    .load(dataList.get(position).getInterlocutor().isBlocked()
                            ? R.drawable.blocked_user
                            : dataList.get(position).getInterlocutor().getPhotoUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation))
                    .into(holder.circleImageView);
        }

        holder.rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.delete_dialog_ask);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the row, and the dialog with its id from the user's own list,
                        // which also keeps the dialogs whose interlocutor has not loaded.
                        String dialogId = dataList.remove(position).getDialogId();
                        ArrayList<DialogModel> dialogs = MainActivity.myModel.getDialogs();
                        dialogs.removeIf(d -> d.getDialogId().equals(dialogId));
                        MainActivity.myModel.setDialogs(dialogs);

                        // When the own model has no login, a report is mailed, and the save below
                        // still goes ahead.
                        if (MainActivity.myModel.getLogin() == null) {
                            BugReporter.sendReportMail(mContext,
                                    DialogsRVAdapter.class.getName(),
                                    "dataViewHolder.rl.setOnLongClickListener, line 106");
                        }

                        // Writes the full own model, so the deletion reaches the database only by
                        // overwriting the user's node.
                        MainActivity.usersRef
                                .child(MainActivity.username)
                                .setValue(MainActivity.myModel);
                        // Every row must be rebound: each listener captured its position at bind
                        // time, and after a removal the later rows would otherwise act on a
                        // shifted index.
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                builder.show();
                // Returning true consumes the long press, so the click listener does not also open
                // the chat.
                return true;
            }
        });

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // These static fields must be set before startActivity, because the intent itself
                // carries no dialog data.
                ChatActivity.interlocutor = dataList.get(position).getInterlocutor();
                ChatActivity.dialogId = dialogModel.getDialogId();
                ChatActivity.interlocutorName = interlocutorName;

                Intent intent = new Intent(mContext, ChatActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvLastMessage, tvCount;
        CircleImageView circleImageView;
        RelativeLayout rl;

        /**
         * Looks the child views up once per holder, so binding only sets their content.
         */
        DataViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvLastMessage = view.findViewById(R.id.tvLastMessage);
            tvCount = view.findViewById(R.id.tvCount);
            circleImageView = view.findViewById(R.id.ivUser);
            rl = view.findViewById(R.id.rl);
        }
    }
}
