/*
 * Runs a one-to-one chat screen on Firebase Realtime Database. A FirebaseRecyclerAdapter streams
 * the messages under messages/<dialogId> into a RecyclerView, and binding a received message marks
 * it read and clears it from the current user's unread bookkeeping. Sending text pushes a message
 * node, sends a notification and rewrites the dialog summaries kept in both users' records under
 * users/. Sending an image pushes a placeholder node first, uploads the picked file with a Volley
 * multipart POST, then overwrites that node with the returned URL or deletes it on failure. State
 * comes in through static fields set before launch (interlocutor, dialogId) and MainActivity's
 * static username and myModel.
 */
package com.nordelix.freeonlinedating;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.FriendlyMessage;
import com.nordelix.freeonlinedating.models.UserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Callers set the static interlocutor, and optionally dialogId, before starting this activity;
 * onCreate reads both. The connection-failure callback only logs and toasts.
 */
public class ChatActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {
    public static final String ANONYMOUS = "anonymous";
    private static final String TAG = "MainActivity";
    /**
     * Request code whose result only logs the returned URI; the image picker actually used is
     * started and matched with code 1213.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Marker image URL for an upload still in progress: binders and watchImage compare a message's
     * imageUrl with it and show the progress animation instead of loading it.
     */
    private static final String LOADING_IMAGE_URL = "https://i.ibb.co/QM8XrF2/placeholder.jpg";
    /**
     * Replaced wholesale by the live listener whenever the interlocutor's user record changes, so
     * later reads of its blacklist, blocked flag and dialogs see server data.
     */
    public static UserModel interlocutor = new UserModel();
    public static String interlocutorName = "";
    /**
     * Empty means no existing dialog was chosen; onCreate then builds the id from username plus
     * the interlocutor's login, e.g. "anna" + "bob" gives "annabob".
     */
    public static String dialogId = "";
    ImageView addMessageImageView, sendButton;
    FirebaseDatabase database;
    View line1, line2;
    CircleImageView circleImageView;
    private FirebaseRecyclerAdapter<FriendlyMessage, MessageViewHolder> mFirebaseAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mMessageRecyclerView;
    private EditText mMessageEditText;
    private DatabaseReference mFirebaseDatabaseReference;
    private String mPhotoUrl;
    private DatabaseReference usersRef, interlocutorRef;
    private ValueEventListener interlocutorListener;
    private TextView tvName, tvOnline;
    /**
     * This dialog's summary inside myModel's dialog list, or null while the user has none for this
     * dialogId.
     */
    private DialogModel currentDialog;
    /**
     * Index of that summary in myModel's dialog list, stamped by getDialog; it stays -1 until a
     * summary is found or created and is used to write the updated summary back in place.
     */
    private int dialogPos = -1;
    /**
     * True when the caller supplied dialogId instead of letting onCreate build it.
     */
    boolean dialogIsExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tvName = findViewById(R.id.tvName);
        tvOnline = findViewById(R.id.tvOnline);
        circleImageView = findViewById(R.id.ivUser);


        database = FirebaseDatabase.getInstance();
        usersRef = database.getReference("users");

        if (interlocutor != null) {
            tvName.setText(interlocutor.getName());
            // Shows "Online" or the was_online string followed directly by the stored last-seen
            // value.
            tvOnline.setText(interlocutor.isOnline() ? "Online" : getString(R.string.was_online) + interlocutor.getLastSeen());
            // Starts the live listener here so that onResume and the send path work on the
            // interlocutor's latest record, not the copy handed over by the caller.
            setInterlocutorListener();
        }

        if (interlocutor.getPhotoUrl() != null) {
            // A blocked interlocutor gets the blocked_user drawable in place of their photo.
            Glide.with(this).asBitmap()
                    .load(interlocutor.isBlocked() ? R.drawable.blocked_user : interlocutor.getPhotoUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                    .into(circleImageView);
        }


        initRV();

        //чтобы вход в существющий диалог или начать новый можно было
        if (dialogId.isEmpty()) dialogId = MainActivity.username + interlocutor.getLogin();
        else dialogIsExist = true;

        // getDialog also stamps the found summary's list index into its position, which dialogPos
        // keeps for later in-place updates.
        ArrayList<DialogModel> tempDialogList = MainActivity.myModel.getDialogs();
        if (tempDialogList != null) {
            currentDialog = getDialog(tempDialogList, dialogId);
            if (currentDialog != null) dialogPos = currentDialog.getPosition();
        }
        // Every message of this chat is a child of messages/<dialogId>; the adapter queries this
        // node and all sends and read-flag updates write its children.
        mFirebaseDatabaseReference = database.getReference("messages").child(dialogId);

        // Marks the current user online by writing the whole myModel to users/<username>; a
        // missing login only triggers a bug report, and the write still happens.
        MainActivity.myModel.setOnline(true);
        if (MainActivity.myModel.getLogin() == null)
            BugReporter.sendReportMail(ChatActivity.this, ChatActivity.class.getName(), "onCreate, line 169");
        usersRef.child(MainActivity.username).setValue(MainActivity.myModel);


        // Copies each snapshot's key into the message id so that binders can write the read flag
        // back to the same child node.
        SnapshotParser<FriendlyMessage> parser = new SnapshotParser<FriendlyMessage>() {
            @Override
            public FriendlyMessage parseSnapshot(DataSnapshot dataSnapshot) {
                FriendlyMessage friendlyMessage = dataSnapshot.getValue(FriendlyMessage.class);
                if (friendlyMessage != null) {
                    friendlyMessage.setId(dataSnapshot.getKey());
                }
                return friendlyMessage;
            }
        };

        FirebaseRecyclerOptions<FriendlyMessage> options =
                new FirebaseRecyclerOptions.Builder<FriendlyMessage>()
                        .setQuery(mFirebaseDatabaseReference, parser)
                        .build();
        initFirebaseAdapter(options);

        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Example: 10 messages are shown and one arrives at positionStart 10, making the
                // count 11; the list scrolls if the last fully visible item is 9 or nothing is
                // laid out yet (-1), but not if the user has scrolled up to item 5.
                int friendlyMessageCount = mFirebaseAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (friendlyMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    mMessageRecyclerView.scrollToPosition(positionStart);
                }

            }
        });

        mMessageRecyclerView.setAdapter(mFirebaseAdapter);


        mMessageEditText = findViewById(R.id.messageEditText);

        sendButton = findViewById(R.id.sendButton);
        addMessageImageView = findViewById(R.id.addMessageImageView);

        // Icons are tinted grey in night mode and black otherwise; the divider lines below are
        // hidden at night.
        sendButton.setColorFilter(isNightMode() ? Color.parseColor("#7A7A7C") : Color.BLACK);
        addMessageImageView.setColorFilter(isNightMode() ? Color.parseColor("#7A7A7C") : Color.BLACK);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        if (isNightMode()) {
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
    }

    /**
     * Each snapshot with a value replaces the static interlocutor, while null snapshots and
     * cancellations are ignored. The listener is kept so onDestroy can detach it from the same
     * reference.
     */
    private void setInterlocutorListener() {
        interlocutorRef = usersRef.child(interlocutor.getLogin());
        interlocutorListener = interlocutorRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel userModel = snapshot.getValue(UserModel.class);
                if (userModel != null) interlocutor = userModel;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * The toolbar's home arrow acts as back; every item is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void initRV() {
        mMessageRecyclerView = findViewById(R.id.rvChat);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // field.
        mLinearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Semi-transparent black background in night mode, light grey otherwise.
        mMessageRecyclerView.setBackgroundColor(Color.parseColor(isNightMode() ? "#80000000" : "#FAFAFA"));
    }

    private boolean isNightMode() {
        // Masks uiMode down to its night bits so other configuration flags don't affect the
        // comparison.
        return ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }


    private void initFirebaseAdapter(FirebaseRecyclerOptions<FriendlyMessage> options) {
        mFirebaseAdapter = new FirebaseRecyclerAdapter<FriendlyMessage,
                MessageViewHolder>(options) {

            @Override
            public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new MessageViewHolder(inflater.inflate(R.layout.item_message, parent, false));
            }

            @Override
            protected void onBindViewHolder(final MessageViewHolder viewHolder,
                                            int position,
                                            final FriendlyMessage friendlyMessage) {

                // Images are loaded at a fixed 300x450 size with no transformation, showing the
                // progress animation until ready.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .override(300, 450)
                        .dontTransform();
                // Holders can be rebound, so all four bubble layouts are hidden first and at most
                // one is shown again below; a message with neither text nor image URL shows none.
                hideAllItemLayouts(viewHolder);
                // Text takes precedence over an image; a uid equal to the current username puts
                // the bubble on the right (own), anything else on the left (received).
                if (friendlyMessage.getText() != null) {
                    if (friendlyMessage.getUid().equals(MainActivity.username)) {
                        viewHolder.flMessage.setVisibility(View.VISIBLE);
                        viewHolder.tvMessage.setText(friendlyMessage.getText());

                        // An own message shows the read icon once the other side has set its read
                        // flag.
                        if (friendlyMessage.isRead())
                            viewHolder.iv_read.setImageDrawable(getResources().getDrawable(R.drawable.ic_read));
                    } else {
                        viewHolder.flMessageLeft.setVisibility(View.VISIBLE);
                        viewHolder.tvMessageLeft.setText(friendlyMessage.getText());
                        // Binding a received message counts as reading it. The dialog's filtered
                        // unread entry is dropped, this message id leaves the summary's unread
                        // list, and the whole myModel is rewritten. This runs on every bind,
                        // including rebinds while scrolling.
                        if (currentDialog != null) {
                            MainActivity.filteredUnreadMessages.remove(dialogId);
                            currentDialog.removeUnreadMessage(friendlyMessage.getId());
                            ArrayList<DialogModel> tempDialogs = MainActivity.myModel.getDialogs();
                            tempDialogs.set(dialogPos, currentDialog);
                            MainActivity.myModel.setDialogs(tempDialogs);
                            if (MainActivity.myModel.getLogin() == null)
                                BugReporter.sendReportMail(ChatActivity.this, ChatActivity.class.getName(), "initFirebaseAdapter -> onBindViewHolder, line 290");
                            usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                        }
                        // Writing the message back with read set is what lets the sender's copy of
                        // this chat show the read icon.
                        friendlyMessage.setRead(true);
                        mFirebaseDatabaseReference.child(friendlyMessage.getId()).setValue(friendlyMessage);
                        if (friendlyMessage.isRead())
                            viewHolder.iv_read_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_read_left));


                    }

                } else if (friendlyMessage.getImageUrl() != null) {
                    String imageUrl = friendlyMessage.getImageUrl();
                    // A message still carrying the marker URL is an upload in progress, so the
                    // progress animation is loaded instead of a remote image.
                    boolean isPlaceholder = imageUrl.equals(LOADING_IMAGE_URL);

                    // Own images go in the right layout; tapping one opens the zoom dialog.
                    if (friendlyMessage.getUid().equals(MainActivity.username)) {
                        Glide.with(viewHolder.messageImageView.getContext())
                                .load(!isPlaceholder ? friendlyMessage.getImageUrl() : R.drawable.progress_animation)
                                .apply(requestOptions)
                                .into(viewHolder.messageImageView);
                        viewHolder.flImageLayout.setVisibility(View.VISIBLE);
                        viewHolder.messageImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                watchImage(friendlyMessage);
                            }
                        });

                    } else {
                        // Received images go in the left image view, and tapping one opens the
                        // same zoom dialog.
                        Glide.with(viewHolder.messageImageView.getContext())
                                .load(!isPlaceholder ? friendlyMessage.getImageUrl() : R.drawable.progress_animation)
                                .apply(requestOptions)
                                .into(viewHolder.messageImageViewLeft);
                        viewHolder.flImageLayoutLeft.setVisibility(View.VISIBLE);
                        viewHolder.messageImageViewLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                watchImage(friendlyMessage);
                            }
                        });
                        // Same read bookkeeping as for received text: clear the unread entries,
                        // rewrite myModel, then persist the message with read set.
                        if (currentDialog != null) {
                            MainActivity.filteredUnreadMessages.remove(dialogId);
                            currentDialog.removeUnreadMessage(friendlyMessage.getId());
                            ArrayList<DialogModel> tempDialogs = MainActivity.myModel.getDialogs();
                            tempDialogs.set(dialogPos, currentDialog);
                            MainActivity.myModel.setDialogs(tempDialogs);
                            if (MainActivity.myModel.getLogin() == null)
                                BugReporter.sendReportMail(ChatActivity.this, ChatActivity.class.getName(), "initFirebaseAdapter -> onBindViewHolder, line 335");
                            usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                        }
                        friendlyMessage.setRead(true);
                        mFirebaseDatabaseReference.child(friendlyMessage.getId()).setValue(friendlyMessage);
                        if (friendlyMessage.isRead())
                            viewHolder.iv_read_image_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_read_left));
                    }
                }

                // Applied after both branches, so both image tick views get the read icon for any
                // read message, whoever sent it.
                if (friendlyMessage.isRead()) {
                    viewHolder.iv_read_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_read));
                    viewHolder.iv_read_image_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_read_left));
                }

            }

            // Item ids equal positions, so ids follow positions rather than message keys.
            @Override
            public long getItemId(int position) {
                return position;
            }

            // Each position gets its own view type, so a recycled holder is only handed back to
            // the same position.
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };

    }

    /**
     * Shows the image in a zoomable dialog; tapping the place layout or outside the dialog closes
     * it. After showing, the window is offset to x 0 and y 40.
     */
    private void watchImage(FriendlyMessage friendlyMessage) {
        String imageUrl = friendlyMessage.getImageUrl();
        boolean isPlaceholder = imageUrl.equals(LOADING_IMAGE_URL);
        Dialog d = new Dialog(ChatActivity.this, R.style.edit_AlertDialog_style);
        d.setContentView(R.layout.image_dialog);
        ImageViewTouch iv_start = d.findViewById(R.id.start_img);
        LinearLayout ll_place = d.findViewById(R.id.place);
        ll_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.cancel();
            }
        });
        Glide.with(ChatActivity.this)
                .load(isPlaceholder ? R.drawable.progress_animation : friendlyMessage.getImageUrl())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                .into(iv_start);

        d.show();
        d.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
        wmlp.x = 0;
        wmlp.y = 40;
        d.onWindowAttributesChanged(wmlp);
    }

    private void hideAllItemLayouts(MessageViewHolder viewHolder) {
        viewHolder.flImageLayoutLeft.setVisibility(View.GONE);
        viewHolder.flImageLayout.setVisibility(View.GONE);
        viewHolder.flMessage.setVisibility(View.GONE);
        viewHolder.flMessageLeft.setVisibility(View.GONE);
    }

    /**
     * Dispatches by view id. JSONException propagates from the notification call on the text send
     * path.
     */
    public void onClick(View view) throws JSONException {
        switch (view.getId()) {
            case R.id.sendButton:
                // Only an empty field is ignored; whitespace-only text is sent.
                if (!mMessageEditText.getText().toString().isEmpty()) {

                    FriendlyMessage friendlyMessage =
                            new FriendlyMessage(mMessageEditText.getText().toString(),
                                    MainActivity.username,
                                    mPhotoUrl, null);

                    friendlyMessage.setUid(MainActivity.username);
                    // The timestamp is local time as a string with a two-digit year, not a server
                    // value.
                    String currentTime = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(Calendar.getInstance().getTime());
                    friendlyMessage.setTime(currentTime);
                    // push() creates the key on the client; using it as both node name and stored
                    // id keeps the parser, read updates and unread lists referring to the same
                    // message.
                    String messageId = mFirebaseDatabaseReference.push().getKey();
                    friendlyMessage.setId(messageId);
                    mFirebaseDatabaseReference.child(messageId).setValue(friendlyMessage);
                    NotificationSender.sendNotification("User_ID", interlocutor.getLogin(), ChatActivity.this, mMessageEditText.getText().toString(), MainActivity.myModel.getName(), MainActivity.myModel.getPhotoUrl());

                    // Both summaries are updated after the message node is written, each one
                    // carrying this message as lastMessage.
                    updateMyDialogs(friendlyMessage);
                    updateInterlocutorDialogs(friendlyMessage);
                    mMessageEditText.setText("");
                }
                break;
            case R.id.addMessageImageView:
                // Opens the image picker with compression, camera and gallery enabled; the chosen
                // file comes back in onActivityResult under code 1213.
                Intent intent = new Intent(this, ImageSelectActivity.class);
                intent.putExtra("flag_compress", true);
                intent.putExtra("flag_camera", true);
                intent.putExtra("flag_gallery", true);
                startActivityForResult(intent, 1213);
                break;
            case R.id.rl:
                // The profile screen takes its user through a static field, so it is set before
                // starting it.
                ProfileActivity.userModel = interlocutor;
                startActivity(new Intent(this, ProfileActivity.class));
                break;
        }
    }

    /**
     * Creates the dialog list if absent, then either appends a new summary or replaces the
     * existing one with a fresh lastMessage. It ends by writing the whole myModel to
     * users/<username>.
     */
    private void updateMyDialogs(FriendlyMessage friendlyMessage) {
        if (MainActivity.myModel.getDialogs() == null)
            MainActivity.myModel.setDialogs(new ArrayList<>());

        ArrayList<DialogModel> tempDialogList = MainActivity.myModel.getDialogs();
        DialogModel dialogModel = getDialog(tempDialogList, dialogId);

        if (dialogModel == null) {
            dialogModel = new DialogModel();
            dialogModel.setDialogId(dialogId);
            dialogModel.setInterlocutorId(interlocutor.getLogin());
            dialogModel.setLastMessage(friendlyMessage);
            tempDialogList.add(dialogModel);
            // Searched again so getDialog stamps the new entry's index: with 3 dialogs already
            // present, the new one sits at index 3 and dialogPos becomes 3.
            dialogModel = getDialog(tempDialogList, dialogId);
            dialogPos = dialogModel.getPosition();
        } else {
            dialogModel.setLastMessage(friendlyMessage);
            // Relies on dialogPos still pointing at this dialog's slot, as stamped by an earlier
            // getDialog.
            tempDialogList.set(dialogPos, dialogModel);
        }
        MainActivity.myModel.setDialogs(tempDialogList);
        if (MainActivity.myModel.getLogin() == null)
            BugReporter.sendReportMail(ChatActivity.this, ChatActivity.class.getName(), "updateMyDialogs, line 455");
        usersRef.child(MainActivity.username).setValue(MainActivity.myModel);

    }

    /**
     * Linear search where the first match wins if ids repeat. As a side effect the match's index
     * is written into its position, which callers read right after. Returns null when nothing
     * matches, and every entry needs a non-null dialogId.
     */
    private DialogModel getDialog(ArrayList<DialogModel> listToFind, String dialogIdToFind) {
        int pos = 0;
        for (DialogModel d : listToFind) {
            if (d.getDialogId().equals(dialogIdToFind)) {
                d.setPosition(pos);
                return d;
            }
            pos++;
        }
        return null;
    }

    /**
     * Mirrors updateMyDialogs on the interlocutor's copy: the summary's interlocutorId is the
     * current user's login, the message id is added to the unread list, and only the
     * interlocutor's dialogs child is written, not the whole record.
     */
    private void updateInterlocutorDialogs(FriendlyMessage friendlyMessage) {
        if (interlocutor.getDialogs() == null)
            interlocutor.setDialogs(new ArrayList<>());
        ArrayList<DialogModel> tempDialogList = interlocutor.getDialogs();
        DialogModel dialogModel = getDialog(tempDialogList, dialogId);
        // The unread list grows from the existing one: with ["m1","m2"] pending, sending m3 gives
        // ["m1","m2","m3"]. Ids leave it only when the receiving side binds them in
        // onBindViewHolder.
        ArrayList<String> unreadMessages = dialogModel != null ? dialogModel.getUnreadMessages() : null;
        if (unreadMessages == null) unreadMessages = new ArrayList<>();
        if (dialogModel == null) {
            dialogModel = new DialogModel();
            dialogModel.setDialogId(dialogId);
            dialogModel.setInterlocutorId(MainActivity.myModel.getLogin());
            dialogModel.setLastMessage(friendlyMessage);
            unreadMessages.add(friendlyMessage.getId());
            dialogModel.setUnreadMessages(unreadMessages);
            tempDialogList.add(dialogModel);
            interlocutor.setDialogs(tempDialogList);
            if (interlocutor.getLogin() == null)
                BugReporter.sendReportMail(ChatActivity.this, ChatActivity.class.getName(), "updateInterlocutorDialogs, line 493");
            usersRef.child(interlocutor.getLogin()).child("dialogs").setValue(tempDialogList);

        } else {
            dialogModel.setLastMessage(friendlyMessage);
            unreadMessages.add(friendlyMessage.getId());
            dialogModel.setUnreadMessages(unreadMessages);
            // The slot comes from a fresh getDialog, which re-stamps the position, because
            // dialogPos belongs to the current user's list.
            tempDialogList.set(getDialog(tempDialogList, dialogId).getPosition(), dialogModel);
        }
        interlocutor.setDialogs(tempDialogList);
        if (interlocutor.getLogin() == null)
            BugReporter.sendReportMail(ChatActivity.this, ChatActivity.class.getName(), "updateInterlocutorDialogs, line 504");
        usersRef.child(interlocutor.getLogin()).child("dialogs").setValue(tempDialogList);
    }

    @Override
    public void onPause() {
        // Stops Firebase updates while paused; onResume restarts them, so the two calls must stay
        // paired.
        mFirebaseAdapter.stopListening();
        mFirebaseAdapter.notifyDataSetChanged();
        super.onPause();
    }


    /**
     * Checks run in order: the current user blacklisted the interlocutor, the interlocutor
     * blacklisted the current user, the interlocutor is blocked. The first match disables all
     * inputs with its own hint. If none match, inputs are re-enabled with the default hint, so
     * each resume re-evaluates using the listener's latest data.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isBlackListed=false;
        if (MainActivity.myModel.getBlackList() != null) {
            if (MainActivity.myModel.getBlackList().contains(interlocutor.getLogin())) {
                isBlackListed = true;
                sendButton.setEnabled(false);
                addMessageImageView.setEnabled(false);
                mMessageEditText.setEnabled(false);
                mMessageEditText.setHint(R.string.you_blocked_this_user);
            }
        }
        if (!isBlackListed && interlocutor.getBlackList() != null) {
            if (interlocutor.getBlackList().contains(MainActivity.myModel.getLogin())) {
                isBlackListed = true;
                sendButton.setEnabled(false);
                addMessageImageView.setEnabled(false);
                mMessageEditText.setEnabled(false);
                mMessageEditText.setHint(R.string.messaging_restricted);
            }

        }
        if(!isBlackListed && interlocutor.isBlocked()) {
            isBlackListed = true;
            sendButton.setEnabled(false);
            addMessageImageView.setEnabled(false);
            mMessageEditText.setEnabled(false);
            mMessageEditText.setHint(R.string.user_is_blocked_short);
        }

        if(!isBlackListed){
            mMessageEditText.setHint(R.string.write_a_message);
            sendButton.setEnabled(true);
            addMessageImageView.setEnabled(true);
            mMessageEditText.setEnabled(true);
        }


        // Starts streaming messages only after the input state is set.
        mFirebaseAdapter.startListening();
    }

    @Override
    protected void onDestroy() {
        // Detaches the interlocutor listener so it no longer replaces the static interlocutor
        // after this screen is gone.
        if (interlocutorListener != null) interlocutorRef.removeEventListener(interlocutorListener);
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only reports the failure; no retry is attempted.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);


        // Handles the picker result: a placeholder message is pushed first so the chat shows a
        // progress bubble at once, and its key is reused for the final message.
        if (requestCode == 1213) {
            if (resultCode == RESULT_OK) {
                final FriendlyMessage tempMessage =
                        new FriendlyMessage(null, MainActivity.username, mPhotoUrl, LOADING_IMAGE_URL);
                tempMessage.setUid(MainActivity.username);

                mFirebaseDatabaseReference.push().setValue(tempMessage,
                        new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError,
                                                   DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    String key = databaseReference.getKey();
                                    // A missing path or an undecodable file removes the
                                    // placeholder node, so no progress bubble is left behind.
                                    String url = data.getStringExtra("result_file_path");
                                    Bitmap bitmap = url == null ? null : BitmapFactory.decodeFile(url);
                                    if (bitmap == null) {
                                        databaseReference.removeValue();
                                        return;
                                    }
                                    // Takes the part after the last slash as the upload name, e.g.
                                    // "/storage/x/IMG_1.jpg" gives "IMG_1.jpg".
                                    String imgName = url.substring(url.lastIndexOf("/") + 1);
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    // Re-encodes the decoded bitmap as JPEG at quality 100 before
                                    // upload, whatever the file's original format.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                    byte[] imageBytes = byteArrayOutputStream.toByteArray();
                                    uploadImage(imageBytes, imgName, key);
                                } else {
                                    Log.w(TAG, "Unable to write message to database.",
                                            databaseError.toException());
                                }
                            }
                        });
            }
        }
        // This request code only logs the returned URI; nothing is sent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                Log.d(TAG, "Uri: " + uri.toString());
            }
        }
    }

    /**
     * Shared between showProgressDialog and the upload callbacks, which cancel it.
     */
    ProgressDialog dialog;

    private void showProgressDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Please wait");
        dialog.setMessage("Uploading...");
        // Not cancelable, so the user waits until the upload callback closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A new request queue is made per upload and stopped in both callbacks. On success the
     * response body, read as a string, is taken as the image URL, and it overwrites the
     * placeholder at messageId. On error the placeholder node is deleted and a toast is shown.
     */
    public void uploadImage(byte[] imageBytes, String name, String messageId) {
        showProgressDialog();
        String url = Constants.URL_FOR_UPLOAD;
        System.out.println(url);
        RequestQueue queue = Volley.newRequestQueue(this);
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, response -> {
                    String imageUrl = new String(response.data);
                    FriendlyMessage friendlyMessage =
                            new FriendlyMessage(null, MainActivity.username, mPhotoUrl, imageUrl);
                    friendlyMessage.setUid(MainActivity.username);
                    String currentTime = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(Calendar.getInstance().getTime());
                    friendlyMessage.setTime(currentTime);
                    friendlyMessage.setId(messageId);
                    mFirebaseDatabaseReference.child(messageId).setValue(friendlyMessage);

                    try {
                        // The notification carries a fixed caption instead of message text, since
                        // image messages have none.
                        NotificationSender.sendNotification("User_ID", interlocutor.getLogin(), ChatActivity.this, "Фотография", MainActivity.myModel.getName(), MainActivity.myModel.getPhotoUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateMyDialogs(friendlyMessage);
                    updateInterlocutorDialogs(friendlyMessage);
                    dialog.cancel();
                    queue.stop();
                },
                error -> {
                    dialog.cancel();
                    mFirebaseDatabaseReference.child(messageId).removeValue();
                    Toast.makeText(ChatActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
                    queue.stop();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file goes in the "upload_file" part under the name taken from the picked
                // path.
                params.put("upload_file", new DataPart(name, imageBytes));
                return params;

            }
        };
        queue.add(multipartRequest);
    }


}
