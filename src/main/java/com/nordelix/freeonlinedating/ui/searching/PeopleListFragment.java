/*
 * Shows other users from the database's users node as a three-column grid, nearest first. When the
 * view is created, a child listener is attached to that node. Each added user record is parsed,
 * given a distance from the signed-in user and checked against the static filters in
 * SearchingFragment. A record that passes is inserted into the list, which is then re-sorted and
 * bound to a fresh adapter. The listener is detached when the view is destroyed, and getData
 * starts from an empty list, so each new view builds the list from scratch.
 */
package com.nordelix.freeonlinedating.ui.searching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.grum.geocalc.Coordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.nordelix.freeonlinedating.AgeCalculator;
import com.nordelix.freeonlinedating.MainActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.UserModelConverter;
import com.nordelix.freeonlinedating.models.OldUserModel;
import com.nordelix.freeonlinedating.models.UserModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class PeopleListFragment extends Fragment {
    /**
     * Static, so it is shared across instances. It is reassigned on each onCreateView, and
     * onDestroyView uses it to detach this fragment's listener.
     */
    public static DatabaseReference usersRef;
    ArrayList<UserModel> list = new ArrayList<>();
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    PeopleRVAdapter simpleAdapter;
    ChildEventListener usersListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_list, container, false);
        usersRef = FirebaseDatabase.getInstance().getReference("users");
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.getItemAnimator().setChangeDuration(700);
        // getData only attaches the listener and its callbacks arrive later on the main thread, so
        // the layout manager below is in place before any adapter is set.
        getData();
        // Created with one column and then widened to three, so the span count of 3 is the one
        // that takes effect.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanCount(3);
        return view;
    }

    /**
     * Builds a new adapter over the same list object on every call, so the whole grid is rebound
     * after each accepted user.
     */
    private void setSimpleAdapter() {
        simpleAdapter = new PeopleRVAdapter(list, getContext());
        recyclerView.setAdapter(simpleAdapter);
    }

    private void getData() {
        // Starting from an empty list keeps a recreated view from holding users gathered by an
        // earlier listener.
        list = new ArrayList<>();
        // Only additions are handled. Later edits or removals of a user are not shown until the
        // view is created again; the listener goes with the view.
        usersListener = usersRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Firebase calls this once for each user already stored and again for each user
                // added later. A record that does not map onto UserModel throws DatabaseException
                // and is read as OldUserModel and converted instead.
                UserModel userModel;
                try{
                    userModel = dataSnapshot.getValue(UserModel.class);
                }catch (DatabaseException e){
                    OldUserModel oldModel = dataSnapshot.getValue(OldUserModel.class);
                    userModel = UserModelConverter.getUserModelByOld(oldModel);
                }
                // Distance is set before filtering, so every accepted entry carries a value for
                // SortByDistance to compare.
                userModel.setDistance(getDistance(userModel.getLatitude(), userModel.getLongitude()));
                // Skips records with no login, the signed-in user's own record (matched by login),
                // hidden or blocked users, and anyone who fails the search filters.
                if (userModel.getLogin() != null
                        && !userModel.getLogin().equals(MainActivity.myModel.getLogin())
                        && !userModel.isHidden()
                        && !userModel.isBlocked()
                        && correspondToFilterRequirements(userModel)) {
                    list.add(userModel);
                    // Users arrive in database order, so sorting after each insert keeps the list
                    // nearest first.
                    Collections.sort(list, new SortByDistance());
                    setSimpleAdapter();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaches this view's listener so its callbacks stop touching the list and the destroyed
        // RecyclerView.
        usersRef.removeEventListener(usersListener);
        super.onDestroyView();
    }

    /**
     * Returns the great-circle distance computed by EarthCalc.gcd between the signed-in user's
     * stored coordinates and the given point.
     */
    private Double getDistance(double latitude, double longitude) {
        Point userPoint = Point.at(Coordinate.fromDegrees(latitude), Coordinate.fromDegrees(longitude));
        return EarthCalc.gcd.distance(Point.at(Coordinate.fromDegrees(MainActivity.myModel.getLatitude()), Coordinate.fromDegrees(MainActivity.myModel.getLongitude())),
                userPoint);
    }

    /**
     * Checks the user against the static filters from SearchingFragment and returns false as soon
     * as one check fails.
     */
    private boolean correspondToFilterRequirements(UserModel userModel) {
        Calendar cal = Calendar.getInstance();
        // Only the year, month and day are replaced, so the time of day comes from the current
        // moment. The stored month is passed unchanged as Calendar's zero-based month field.
        cal.set(userModel.getBirthYear(), userModel.getBirthMonth(), userModel.getBirthDay());
        Date birthday = cal.getTime();
        String gender = userModel.getGender();
        boolean isOnline = userModel.isOnline();
        String city = userModel.getCity();
        int age = AgeCalculator.calculateAge(birthday);
        boolean hasPhoto = userModel.getPhotoUrl() != null;
        // An empty filter gender accepts anyone; otherwise the strings must match exactly, so with
        // the filter set to "woman" a user whose gender is "man" is rejected.
        if (!SearchingFragment.gender.equals(gender) && !SearchingFragment.gender.isEmpty()) {
            return false;
        }
        if (SearchingFragment.onlyOnline && !isOnline) {
            return false;
        }
        // While the city filter is on, a user with no city fails this check, because equals(null)
        // is false.
        if (SearchingFragment.onlyMyCity && !MainActivity.myModel.getCity().equals(city)) {
            return false;
        }
        // Both bounds are inclusive: with the default range of 18 to 100, ages 18 and 100 pass,
        // while 17 and 101 are rejected.
        if (age > SearchingFragment.max || age < SearchingFragment.min) {
            return false;
        }
        if (SearchingFragment.onlyWithPhoto && !hasPhoto) {
            return false;
        }
        return true;
    }

}
