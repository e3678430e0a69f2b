/*
 * Support screen whose owner view opens the user's mail app addressed to the support mailbox. It
 * also holds a lookup that, given a uid, loads the matching user from MainActivity.usersRef. It
 * hands that user to ProfileActivity through its static userModel and opens the profile.
 */
package com.nordelix.freeonlinedating;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.nordelix.freeonlinedating.models.UserModel;

public class SupportActivity extends AppCompatActivity {

    TextView developer, owner;
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        owner = findViewById(R.id.owner);
    }

    /**
     * Only the owner view id is handled, so clicks on other views do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.owner:
                sendMail();
                break;
        }
    }

    public void sendMail() {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps. resolveActivity
        // returns null when no such app is installed, and then nothing is started.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void setFullInfo(String uid) {
        // Firebase delivers each user whose uid child equals the argument through onChildAdded.
        MainActivity.usersRef.orderByChild("uid").equalTo(uid).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Each matching child delivered here sets the shared model and starts
                // ProfileActivity.
                userModel = dataSnapshot.getValue(UserModel.class);
                ProfileActivity.userModel = userModel;
                startActivity(new Intent(SupportActivity.this, ProfileActivity.class));
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
