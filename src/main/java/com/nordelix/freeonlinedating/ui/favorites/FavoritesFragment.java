/*
 * Shows the current user's favorite people as a three-column grid. It reads each favorite's record
 * from the database "users" node one at a time and keeps only those that pass a filter. The filter
 * settings are static fields, so every instance shares them and they outlive the fragment. The
 * filter dialog writes them as the user touches its controls, and its OK button calls loadData,
 * which replaces the list and starts the reads again. Each fetched user is checked by
 * correspondToFilterRequirements and, if accepted, is appended before the adapter is rebuilt.
 */
package com.nordelix.freeonlinedating.ui.favorites;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordelix.freeonlinedating.AgeCalculator;
import com.nordelix.freeonlinedating.MainActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.UserModelConverter;
import com.nordelix.freeonlinedating.models.OldUserModel;
import com.nordelix.freeonlinedating.models.UserModel;
import com.nordelix.freeonlinedating.ui.searching.PeopleRVAdapter;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FavoritesFragment extends Fragment {

    /**
     * Set in onCreateView before loadData runs, and setFullInfo reads every favorite from it.
     */
    public static DatabaseReference usersRef;
    RecyclerView recyclerView;
    ArrayList<UserModel> list = new ArrayList<>();

    PeopleRVAdapter simpleAdapter;

    /**
     * Filter state read by correspondToFilterRequirements. An empty gender accepts any gender, and
     * min and max bound the age inclusively.
     */
    public static boolean onlyMyCity = true;
    public static boolean onlyWithPhoto = true;
    public static boolean onlyOnline = false;
    public static String gender = "";
    public static int min = 18;
    public static int max = 100;

    Toolbar toolbar;

    GridLayoutManager gridLayoutManager;

    View divider2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final View root = inflater.inflate(R.layout.fragment_favorites, container, false);
        divider2 = root.findViewById(R.id.divider2);

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.favorites);

        if (isNightMode()) {
            divider2.setVisibility(View.GONE);
        }

        ImageView ivFilter = root.findViewById(R.id.ivFilter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter(root);
            }
        });

        // Must be assigned before loadData, since every favorite lookup starts from this node.
        usersRef = FirebaseDatabase.getInstance().getReference("users");

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.getItemAnimator().setChangeDuration(700);

        loadData();

        // Created with one span and then switched to three, so the grid shows three cards per row.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanCount(3);

        return root;
    }

    /**
     * Starts one single read per favorite id. Results arrive asynchronously into the fresh list,
     * shown at once, in whatever order the reads complete. A null id list loads nothing.
     */
    private void loadData() {
        // A new list object each time, so earlier results drop out of view. setSimpleAdapter must
        // follow so that the adapter points at the new list.
        list = new ArrayList<>();
        setSimpleAdapter();

        ArrayList<String> favoritesIds = MainActivity.myModel.getFavoritesIds();

        if (favoritesIds != null) {
            for (int i = 0; i < favoritesIds.size(); i++) {
                setFullInfo(favoritesIds.get(i));
            }
        }
    }

    /**
     * Builds the filter dialog from the current static values. Slider and radio changes write
     * those fields at once, so pressing Cancel keeps them; only the reload waits for OK.
     */
    private void showFilter(View root) {
        View filterView = getLayoutInflater().inflate(R.layout.filter_dialog, null);
        TextView tvAge = filterView.findViewById(R.id.tvAge);
        MultiSlider multiSlider = filterView.findViewById(R.id.range_slider5);
        // Only the slider's lower bound is set here. Thumb 0 carries min and thumb 1 carries max.
        multiSlider.setMin(18);
        multiSlider.getThumb(0).setValue(min);
        multiSlider.getThumb(1).setValue(max);
        tvAge.setText(getString(R.string.range, min, max));
        multiSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Example: dragging thumb 0 to 25 sets min to 25, and the label then shows the
                // range from 25 to the current max.
                if (thumbIndex == 0) {
                    min = value;
                } else {
                    max = value;
                }
                tvAge.setText(

                        getString(R.string.range, min, max));
            }
        });

        RadioButton radioButtonMen = filterView.findViewById(R.id.radioButtonMen);
        radioButtonMen.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonWomen = filterView.findViewById(R.id.radioButtonWomen);
        radioButtonWomen.setOnClickListener(radioButtonClickListener);
        RadioButton radioButton = filterView.findViewById(R.id.radioButton);
        radioButton.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonOnline = filterView.findViewById(R.id.radioButtonOnline);
        radioButtonOnline.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonAll2 = filterView.findViewById(R.id.radioButtonAll2);
        radioButtonAll2.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonCity = filterView.findViewById(R.id.radioButtonCity);
        radioButtonCity.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonAll3 = filterView.findViewById(R.id.radioButtonAll3);
        radioButtonAll3.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonPhoto = filterView.findViewById(R.id.radioButtonPhoto);
        radioButtonPhoto.setOnClickListener(radioButtonClickListener);

        // Each pair of radio buttons mirrors one flag, checked from the stored values. While
        // gender is empty, neither gender button is checked.
        radioButtonMen.setChecked(gender.equals("man"));
        radioButtonWomen.setChecked(gender.equals("woman"));
        radioButton.setChecked(!onlyOnline);
        radioButtonOnline.setChecked(onlyOnline);
        radioButtonAll2.setChecked(!onlyMyCity);
        radioButtonCity.setChecked(onlyMyCity);
        radioButtonAll3.setChecked(!onlyWithPhoto);
        radioButtonPhoto.setChecked(onlyWithPhoto);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(filterView)
                .setTitle(R.string.filter)
                .setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog mAlertDialog = builder.create();
        // The OK listener is attached in onShow because the dialog's buttons exist only once it is
        // shown. Replacing the listener also stops the default dismiss, so the handler cancels the
        // dialog itself after reloading.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                        mAlertDialog.cancel();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Maps each clicked radio button id to one filter field. Ids not listed change nothing.
     */
    View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radioButtonWomen:
                    gender = "woman";
                    break;
                case R.id.radioButtonMen:
                    gender = "man";
                    break;
                case R.id.radioButton:
                    onlyOnline = false;
                    break;
                case R.id.radioButtonOnline:
                    onlyOnline = true;
                    break;
                case R.id.radioButtonAll2:
                    onlyMyCity = false;
                    break;
                case R.id.radioButtonCity:
                    onlyMyCity = true;
                    break;
                case R.id.radioButtonAll3:
                    onlyWithPhoto = false;
                    break;
                case R.id.radioButtonPhoto:
                    onlyWithPhoto = true;
                    break;
            }
        }
    };

    /**
     * Masks uiMode down to its night bits, so other mode flags don't affect the result.
     */
    private boolean isNightMode() {
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Builds a fresh adapter over the current list each time, instead of notifying the old one.
     */
    private void setSimpleAdapter() {
        simpleAdapter = new PeopleRVAdapter(list, getContext());
        recyclerView.setAdapter(simpleAdapter);
    }

    /**
     * Reads one user once. A record that fails to map to UserModel with a DatabaseException is
     * read again as OldUserModel and converted. The signed-in user's own record and users who fail
     * the filter are skipped, and a cancelled read adds nothing.
     */
    private void setFullInfo(String id) {
        usersRef.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                UserModel user;
                try {
                    user = dataSnapshot.getValue(UserModel.class);
                } catch (DatabaseException e) {
                    user = UserModelConverter.getUserModelByOld(dataSnapshot.getValue(OldUserModel.class));
                }
                if (user != null) {
                    // Each accepted user rebuilds the adapter, so the grid grows by one card per
                    // completed read.
                    if (!user.getLogin().equals(MainActivity.myModel.getLogin()) && correspondToFilterRequirements(user)) {
                        list.add(user);
                        setSimpleAdapter();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private boolean correspondToFilterRequirements(UserModel user) {
        // Calendar counts months from 0, so the stored birth month is taken as zero-based. The
        // time of day stays at the current time.
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(user.getBirthYear(), user.getBirthMonth(), user.getBirthDay());

        Date birthDateTime = birthDate.getTime();

        String userGender = user.getGender();
        boolean isOnline = user.isOnline();
        String userCity = user.getCity();
        int age = AgeCalculator.calculateAge(birthDateTime);

        boolean hasPhoto = user.getPhotoUrl() != null;

        // Example: with gender "man", a user whose gender is "woman" is rejected. With gender
        // empty, the check is skipped.
        if (!gender.equals(userGender) && !gender.isEmpty()) {
            return false;
        }
        if (onlyOnline && !isOnline) {
            return false;
        }
        if (onlyMyCity && !MainActivity.myModel.getCity().equals(userCity)) {
            return false;
        }
        // Both bounds are inclusive: with min 18 and max 100, ages 18 and 100 pass and 17 fails.
        if (age > max || age < min) {
            return false;
        }

        // When onlyWithPhoto is false, every user passes here. Otherwise only users with a
        // non-null photo URL pass.
        return !onlyWithPhoto || hasPhoto;
    }

}
