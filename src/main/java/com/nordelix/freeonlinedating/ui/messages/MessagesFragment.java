/*
 * Builds the messages screen from the dialogs in MainActivity's own model. Each reload clears the
 * list, clones the dialogs and reads every interlocutor's user node once. A dialog joins the
 * visible list only when its interlocutor arrives, and the adapter is re-sorted and rebuilt on
 * each arrival. Reloads run on resume and whenever the user's own node changes, through a listener
 * that is added when the view is made and removed when it is destroyed.
 */
package com.nordelix.freeonlinedating.ui.messages;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordelix.freeonlinedating.MainActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.SortByTime;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.UserModel;

import java.util.ArrayList;
import java.util.Collections;

public class MessagesFragment extends Fragment {
    Toolbar toolbar;
    LinearLayoutManager llm;
    View divider2;

    public static DatabaseReference usersRef;
    private DatabaseReference mFirebaseDatabaseReference;
    private FirebaseDatabase database;
    private ValueEventListener valueEventListener;
    private ValueEventListener myListener;

    /**
     * Clones of the own model's dialogs, indexed by the positions the fetch callbacks hold.
     */
    private ArrayList<DialogModel> tempDialogs = new ArrayList<>();
    private ArrayList<DialogModel> dialogs = new ArrayList<>();
    /**
     * Ids of dialogs already placed in the current list, so a second answer for the same dialog
     * cannot add a duplicate row.
     */
    private ArrayList<String> loadedDialogs = new ArrayList<>();

    private RecyclerView rv;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        initRecyclerView(view);

        divider2 = view.findViewById(R.id.divider2);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.messages);

        if (isNightMode()) {
            divider2.setVisibility(View.GONE);
        }

        database = FirebaseDatabase.getInstance();

        usersRef = database.getReference("users");

        // A value listener also fires once with the current value when attached, so the first
        // reload happens here as well as in onResume.
        myListener = usersRef.child(MainActivity.username).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                loadDialogs();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        return view;
    }

    private void loadDialogs() {

        // A fresh list and an empty adapter clear the screen before any interlocutor comes back.
        dialogs = new ArrayList<>();
        setDialogsAdapter(dialogs);

        loadedDialogs = new ArrayList<>();
        try {
            // A null dialog list is replaced with an empty one in the shared model, so the clone
            // below has a list to walk.
            if (MainActivity.myModel.getDialogs() == null) {
                MainActivity.myModel.setDialogs(new ArrayList<>());
            }
            // If a clone fails, tempDialogs keeps the list from the previous reload.
            tempDialogs = cloneList(MainActivity.myModel.getDialogs());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (tempDialogs != null) {
            for (int i = 0; i < tempDialogs.size(); i++) {
                // Index i ties each fetch result back to its dialog in tempDialogs.
                setFullInfo(tempDialogs.get(i).getInterlocutorId(), i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the own-node listener, so later changes to that node no longer trigger reloads.
        usersRef.child(MainActivity.username).removeEventListener(myListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDialogs();
    }

    public static ArrayList<DialogModel> cloneList(ArrayList<DialogModel> list) throws CloneNotSupportedException {
        // Clones each element with DialogModel.clone; the first failure throws out of the method
        // and the partial copy is discarded.
        ArrayList<DialogModel> clone = new ArrayList<>(list.size());
        for (DialogModel item : list) clone.add(item.clone());
        return clone;
    }

    private boolean isNightMode() {
        // Keeps only the night bits of uiMode; a night-mode configuration gives UI_MODE_NIGHT_YES
        // and the divider is hidden.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private void initRecyclerView(View view) {
        rv = view.findViewById(R.id.rv);
        llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
    }

    private void setDialogsAdapter(ArrayList<DialogModel> dialogList) {
        try {
            // With a reversed layout that stacks from the end, element 0 of the sorted list sits
            // at the bottom and the last element after SortByTime is drawn at the top.
            Collections.sort(dialogList, new SortByTime());
            llm.setReverseLayout(true);
            llm.setStackFromEnd(true);
            rv.setLayoutManager(llm);
        } catch (NullPointerException e) {
            System.out.println(e.getMessage());
        }

        // A new adapter is made on every call over the same list object.
        DialogsRVAdapter dialogsRVAdapter = new DialogsRVAdapter(dialogList, getContext());
        rv.setAdapter(dialogsRVAdapter);
    }

    private void setFullInfo(String login, int position) {
        if (valueEventListener != null) {
            usersRef.child(login).removeEventListener(valueEventListener);
        }

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel userModel = snapshot.getValue(UserModel.class);
                // A missing user node yields null, and that dialog is not shown in this reload.
                if (userModel != null) {
                    DialogModel dialogModel = tempDialogs.get(position);
                    if (!loadedDialogs.contains(dialogModel.getDialogId())) {
                        dialogModel.setInterlocutor(userModel);
                        loadedDialogs.add(dialogModel.getDialogId());
                        dialogs.add(dialogModel);
                        setDialogsAdapter(dialogs);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Read once: a listener left on would later fill a newer list from its old position.
        usersRef.child(login).addListenerForSingleValueEvent(valueEventListener);
    }
}
