/*
 * Shows the signed-in user's profile from the static model on MainActivity and lets the user edit,
 * hide or delete it. onCreateView fills the header from MainActivity.myModel, and the options menu
 * writes the hidden flag or removes the user node through MainActivity.usersRef, keyed by
 * MainActivity.username. The edit dialog reuses the registration layout and copies its fields into
 * a clone of the model. changeIsAllowed validates that clone before it is written back, and then
 * the activity is recreated. The country and city fields get their suggestions from Volley GET
 * requests on one lazily created queue. The birth date lives in three int fields with a zero-based
 * month, which the date picker callback and the save handler share.
 */
package com.nordelix.freeonlinedating.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.nordelix.freeonlinedating.AgeCalculator;
import com.nordelix.freeonlinedating.AutoCompleteAdapter;
import com.nordelix.freeonlinedating.BugReporter;
import com.nordelix.freeonlinedating.Constants;
import com.nordelix.freeonlinedating.MainActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.SupportActivity;
import com.nordelix.freeonlinedating.models.UserModel;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import kr.co.prnd.readmore.ReadMoreTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the spinner date picker's callback, so onDateSet receives the date the user
 * picks in the edit dialog.
 */
public class HomeFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    private TextView tvName, tvCity;
    public CircleImageView circleImageView;
    Toolbar toolbar;
    ImageView ivVerified;
    ReadMoreTextView tvDescription;
    private MaterialButton btnEdit;
    AutoCompleteAdapter adapter;
    AutoCompleteTextView mAutoCompleteTextView;
    AutoCompleteTextView tvCountry;
    View divider2;
    private String gender = "";
    /**
     * Maps each country title from the countries response to its numeric id. changeIsAllowed
     * accepts a country only if its text is a key here, and the city watcher reads the id from
     * here.
     */
    HashMap<String, Integer> countries = new HashMap<>();
    /**
     * Country titles offered as suggestions, each added once even when getCountries runs again.
     */
    private ArrayList<String> countriesList = new ArrayList<>();
    DatePickerDialog datePickerDialog;
    RequestQueue queue;
    private TextView tvDate;
    /**
     * Country id sent with city queries; it stays at 1 until the city watcher finds the typed
     * country in the map.
     */
    int country_id = 1;
    /**
     * Birth date parts with a zero-based month, as used by Calendar and the picker. They are
     * seeded from the model and overwritten by onDateSet.
     */
    int birthYear, birthMonth, birthDay;
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    Date birthDate;
    /**
     * The current date parts are read once, when the fragment object is constructed, and later
     * feed the picker's maximum date.
     */
    String currentYear = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
    String currentMonth = new SimpleDateFormat("MM").format(Calendar.getInstance().getTime());
    String currentDay = new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
    int currYearInt = Integer.parseInt(currentYear);
    /**
     * Calendar months are zero-based, so the two-digit month text is shifted down by one; "05"
     * becomes 4.
     */
    int currMonthInt = Integer.parseInt(currentMonth) - 1;
    int currDayInt = Integer.parseInt(currentDay);

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        initViews(root);
        // Builds a picker that defaults to 1980, month 0 (January), day 1. change() rebuilds it
        // later with the stored birthday.
        initDatePicker(1980, 0, 1);

        if (isNightMode())
            divider2.setVisibility(View.GONE);

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_profile);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Repeats the isNightMode test so the name text contrasts with the theme background.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            tvName.setTextColor(Color.WHITE);
        else tvName.setTextColor(Color.BLACK);

        birthYear = MainActivity.myModel.getBirthYear();
        birthMonth = MainActivity.myModel.getBirthMonth();
        birthDay = MainActivity.myModel.getBirthDay();

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced, so the time of day stays the current time; the
        // month must be zero-based.
        calendar.set(birthYear, birthMonth, birthDay);
        birthDate = calendar.getTime();

        // Header reads as "name, age", with the age computed from the birth date assembled above.
        tvName.setText(MainActivity.myModel.getName() + ", " +
                AgeCalculator.calculateAge(birthDate));
        tvCity.setText(MainActivity.myModel.getCity());
        tvDescription.setText(MainActivity.myModel.getDescription());

        // Tapping the avatar opens the image picker with compression, camera and gallery enabled.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ImageSelectActivity.class);
                intent.putExtra("flag_compress", true);
                intent.putExtra("flag_camera", true);
                intent.putExtra("flag_gallery", true);
                // The picker is started from the host activity, so its result arrives in the
                // activity's onActivityResult, not in this fragment.
                getActivity()
                        .startActivityForResult(intent, 9917);
            }
        });

        // Without a photo URL the image view keeps whatever drawable the layout gives it.
        if (MainActivity.myModel.getPhotoUrl() != null) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(MainActivity.myModel.getPhotoUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation))
                    .into(circleImageView);
        }

        // Only ever made visible here; the hidden state comes from the layout.
        if (MainActivity.myModel.isVerified())
            ivVerified.setVisibility(View.VISIBLE);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                change();
            }
        });

        return root;
    }


    /**
     * Menu items are addressed by position, so reordering home_menu changes which entry is hidden
     * or retitled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);

        // The history entry at index 1 is hidden when there is no history, so showAvatarsHistory
        // is reached from the menu only with a list.
        if (MainActivity.myModel.getAvatarsHistory() == null)
            menu.getItem(1).setVisible(false);

        // The hide/open entry at index 2 is retitled to reflect the current hidden state.
        if (MainActivity.myModel.isHidden())
            menu.getItem(2).setTitle(R.string.open_profile);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The result of the superclass call is ignored; this method always reports the item as
        // handled.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_avatars_history:
                showAvatarsHistory();
                break;
            case R.id.action_delete_profile:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_profile_ask);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The node is removed while MainActivity.username still holds the key,
                        // before the static fields are reset.
                        MainActivity.usersRef.child(MainActivity.username).removeValue();
                        MainActivity.username = null;
                        // A blank model replaces the deleted one so that later reads of myModel do
                        // not see the removed profile.
                        MainActivity.myModel = new UserModel();

                        Toast.makeText(getContext(),
                                getString(R.string.profile_removed), Toast.LENGTH_SHORT).show();

                        getActivity().finish();
                    }
                });

                builder.setNegativeButton(R.string.no, null);

                builder.show();
                break;
            case R.id.action_hide_profile:

                // Toggles the hidden flag and swaps the menu title to the opposite action.
                if (MainActivity.myModel.isHidden()) {
                    MainActivity.myModel.setHidden(false);
                    item.setTitle(R.string.hide_profile);
                } else {
                    MainActivity.myModel.setHidden(true);
                    item.setTitle(R.string.open_profile);
                }
                // A missing login is reported through BugReporter before the model is written
                // anyway.
                if (MainActivity.myModel.getLogin() == null)
                    BugReporter.sendReportMail(getContext(), HomeFragment.class.getName(),
                            "onOptionsItemSelected -> action_hide_profile, line 205");

                // The whole model object is written over the user's node, not just the hidden
                // field.
                MainActivity.usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                break;
            case R.id.action_support:
                startActivity(new Intent(getContext(), SupportActivity.class));
                break;
        }
        return true;
    }

    /**
     * Lists the stored avatar history in a vertical RecyclerView inside an alert dialog with a
     * single OK button that dismisses it.
     */
    public void showAvatarsHistory() {
        View view = getLayoutInflater().inflate(R.layout.avatars_history_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new AvatarsHistoryRVAdapter(MainActivity.myModel.getAvatarsHistory(),
                getContext()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle(R.string.history_of_profile_photo_changes);
        builder.setPositiveButton(R.string.ok, null);

        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Compares the night bits of the current UI mode with UI_MODE_NIGHT_YES.
     */
    private boolean isNightMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Rebuilt on each call so the default date can change, while the maximum date stays fixed 18
     * years back from the date captured at construction.
     */
    private void initDatePicker(int year, int month, int day) {
        datePickerDialog = new SpinnerDatePickerDialogBuilder()
                .context(getContext())
                .callback(this)
                .maxDate(currYearInt - 18, currMonthInt, currDayInt) // нельзя выбрать дату позже, чем 18 лет назад
                .spinnerTheme(R.style.DatePickerSpinner)
                .defaultDate(year, month, day)
                .build();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Used only to format the chosen date; the three fields store the picker's zero-based
        // month directly.
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;
        // A monthOfYear of 4 is shown as "05" in the dd.MM.yyyy text, which changeIsAllowed
        // compares against the placeholder.
        tvDate.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Shared by both radio buttons; any other view id leaves gender unchanged.
     */
    View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radioButtonMan:
                    gender = "man";
                    break;
                case R.id.radioButtonWoman:
                    gender = "woman";
                    break;
            }
        }
    };

    /**
     * Builds the edit dialog from the registration layout with the login field hidden and prefills
     * every field from MainActivity.myModel.
     */
    public void change() {
        View dialogView = getLayoutInflater().inflate(R.layout.reg_dialog, null);
        EditText etLogin = dialogView.findViewById(R.id.etLogin);
        etLogin.setVisibility(View.GONE);

        EditText etPassword = dialogView.findViewById(R.id.etPassword);
        EditText etUsername = dialogView.findViewById(R.id.etName);

        // tvDate is reassigned on each call, and changeIsAllowed reads this field rather than a
        // local view.
        tvDate = dialogView.findViewById(R.id.tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // Also starts the countries request, so the country map may still be empty while the
        // dialog first shows.
        setAutoCompleteTextView(dialogView);

        EditText etDescription = dialogView.findViewById(R.id.etDescription);

        RadioButton radioButtonMan = dialogView.findViewById(R.id.radioButtonMan);
        radioButtonMan.setOnClickListener(radioButtonClickListener);

        RadioButton radioButtonWoman = dialogView.findViewById(R.id.radioButtonWoman);
        radioButtonWoman.setOnClickListener(radioButtonClickListener);

        // Formats birthDate from onCreateView, not the birth fields, which change() refreshes just
        // below.
        String birthDateFormatted = new SimpleDateFormat("dd.MM.yyyy").format(birthDate);
        tvDate.setText(birthDateFormatted);

        // Seeding gender from the model keeps the stored value when the user never taps a radio
        // button.
        gender = MainActivity.myModel.getGender();

        radioButtonMan.setChecked(MainActivity.myModel.getGender().equals("man"));
        radioButtonWoman.setChecked(MainActivity.myModel.getGender().equals("woman"));
        etPassword.setText(MainActivity.myModel.getPassword());
        etUsername.setText(MainActivity.myModel.getName());
        birthYear = MainActivity.myModel.getBirthYear();
        birthMonth = MainActivity.myModel.getBirthMonth();
        birthDay = MainActivity.myModel.getBirthDay();
        // Rebuilds the picker so it opens on the stored birthday instead of the 1980 default.
        initDatePicker(MainActivity.myModel.getBirthYear(),
                MainActivity.myModel.getBirthMonth(),
                MainActivity.myModel.getBirthDay());
        etDescription.setText(MainActivity.myModel.getDescription());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setTitle(R.string.change_data)
                .setNegativeButton(R.string.cancel, null);

        // The positive button gets no listener here; onShow below replaces its click handler so a
        // failed validation leaves the dialog open instead of dismissing it.
        builder.setPositiveButton(R.string.ok, null);

        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {

                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // If clone throws, newUserModel stays the shared model itself, and the
                        // setters below then change MainActivity.myModel directly.
                        UserModel newUserModel = MainActivity.myModel;
                        try {
                            newUserModel = MainActivity.myModel.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        newUserModel.setPassword(etPassword.getText().toString());
                        newUserModel.setName(etUsername.getText().toString());
                        newUserModel.setBirthYear(birthYear);
                        newUserModel.setBirthMonth(birthMonth);
                        newUserModel.setBirthDay(birthDay);
                        // Country and city come from the text fields, whether or not a suggestion
                        // was picked.
                        newUserModel.setCountry(tvCountry.getText().toString());
                        newUserModel.setCity(mAutoCompleteTextView.getText().toString());
                        newUserModel.setDescription(etDescription.getText().toString());
                        newUserModel.setGender(gender);
                        newUserModel.setOnline(true);

                        // Nothing is written unless every validation check passes; a failing check
                        // leaves its own error or toast.
                        if (changeIsAllowed(newUserModel, dialogView)) {
                            if (MainActivity.myModel.getLogin() == null)
                                BugReporter.sendReportMail(getContext(), HomeFragment.class.getName(),
                                        "change, line 313");

                            // The edited copy is written under the current username;
                            // mAlertDialog.cancel() closes the dialog only after the write is
                            // issued.
                            MainActivity.usersRef.child(MainActivity.username).setValue(newUserModel);
                            mAlertDialog.cancel();

                            // Recreating the host activity rebuilds this fragment, so onCreateView
                            // runs again and refills the header.
                            getActivity().recreate();
                        }
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so only one error shows at
     * a time.
     */
    private boolean changeIsAllowed(UserModel newUserModel, View dialogView) {
        EditText etName = dialogView.findViewById(R.id.etName);
        EditText etDescription = dialogView.findViewById(R.id.etDescription);

        if (newUserModel.getName().isEmpty()) {
            etName.setError(getString(R.string.required_field));
            return false;
        }
        // The date text still equal to the placeholder string means no birth date was ever shown
        // or picked.
        if (tvDate.getText().toString().equals(getString(R.string.select_date_of_birth))) {
            Toast.makeText(getContext(),
                    getString(R.string.select_date_of_birth_toast), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (newUserModel.getCity().isEmpty()) {
            mAutoCompleteTextView.setError(getString(R.string.required_field));
            return false;
        }
        if (newUserModel.getGender().isEmpty()) {
            Toast.makeText(getContext(),
                    getString(R.string.select_gender), Toast.LENGTH_SHORT).show();
            return false;
        }
        // A name of 16 or more characters fails; exactly 15 passes.
        if (newUserModel.getName().length() > 15) {
            etName.setError(getString(R.string.name_15_chars));
            return false;
        }
        // An error already set by the city watcher or by getCities (unknown country, or no cities
        // found) blocks saving.
        if (mAutoCompleteTextView.getError() != null)
            return false;

        // The country must match a title from the countries response exactly. Until that response
        // arrives the map is empty, so every country is rejected.
        if (!countries.containsKey(tvCountry.getText().toString())) {
            tvCountry.setError(getString(R.string.country_not_found));
            return false;
        }
        return true;
    }

    /**
     * Starts loading countries and fills the country and city fields before the watchers are
     * attached, so this initial text triggers no city request.
     */
    private void setAutoCompleteTextView(View dialogView) {
        getCountries();

        mAutoCompleteTextView = dialogView.findViewById(R.id.autoCompleteTextView);

        tvCountry = dialogView.findViewById(R.id.tvCountry);
        tvCountry.setText(MainActivity.myModel.getCountry());
        mAutoCompleteTextView.setText(MainActivity.myModel.getCity());

        // Each change to the city text either clears the suggestions or requests new ones for the
        // matched country.
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Context context = getContext();
                if (countries.containsKey(tvCountry.getText().toString())) {
                    // Records the id of the typed country, which getCities adds to its query.
                    country_id = countries.get(tvCountry.getText().toString());

                    if (s.toString().isEmpty()) {
                        adapter = new AutoCompleteAdapter(context,
                                android.R.layout.simple_dropdown_item_1line,
                                android.R.id.text1,
                                new ArrayList<String>());
                        mAutoCompleteTextView.setAdapter(adapter);
                    } else {
                        String enteredCity = s.toString();
                        // Cuts the text at the first comma or "(" so that a picked suggestion like
                        // "Town, Region" queries only "Town". With "Town (Area), X", split1 gives
                        // "Town (Area)" and split2 gives "Town ", and the shorter "Town " is used.
                        // When neither delimiter is present both are the whole text and split1 is
                        // taken.
                        String[] split1 = enteredCity.split(",", 2);
                        String[] split2 = enteredCity.split("\\(", 2);
                        String city = split1[0].length() > split2[0].length() ? split2[0] : split1[0];
                        getCities(city);
                    }
                } else {
                    adapter = new AutoCompleteAdapter(context,
                            android.R.layout.simple_dropdown_item_1line,
                            android.R.id.text1,
                            new ArrayList<String>());
                    mAutoCompleteTextView.setAdapter(adapter);
                    // An unknown country clears the city suggestions and marks the city field,
                    // which changeIsAllowed then refuses.
                    mAutoCompleteTextView.setError(getString(R.string.country_not_found));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Supplies the full country list whenever the field has text and an empty list when it is
        // cleared.
        tvCountry.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Context context = getContext();
                if (s.toString().isEmpty()) {
                    adapter = new AutoCompleteAdapter(context,
                            android.R.layout.simple_dropdown_item_1line,
                            android.R.id.text1,
                            new ArrayList<String>());
                } else {
                    adapter = new AutoCompleteAdapter(context,
                            android.R.layout.simple_dropdown_item_1line,
                            android.R.id.text1,
                            countriesList);
                }
                tvCountry.setAdapter(adapter);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Creates the shared queue on first use and requests the country list. Network errors are
     * ignored, and a parse error keeps the entries added so far.
     */
    private void getCountries() {
        if (queue == null) queue = Volley.newRequestQueue(getContext());

        String url = Constants.URL_FOR_COUNTRIES;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            JSONObject responseObj = mainObj.getJSONObject("response");
                            JSONArray itemsArr = responseObj.getJSONArray("items");
                            JSONObject countryObj;

                            for (int i = 0; i < itemsArr.length(); i++) {
                                countryObj = itemsArr.getJSONObject(i);
                                // The list skips titles it already holds, while the map put
                                // overwrites the id for a repeated title with the last one seen.
                                if (!countriesList.contains(countryObj.getString("title")))
                                    countriesList.add(countryObj.getString("title"));
                                countries.put(countryObj.getString("title"), countryObj.getInt("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        queue.add(stringRequest);
    }

    /**
     * Queries cities matching the typed text within the current country_id and replaces the city
     * suggestions with a fresh list on each response.
     */
    private void getCities(String enteredCity) {
        ArrayList<String> citiesList = new ArrayList<>();

        if (queue == null) queue = Volley.newRequestQueue(getContext());

        // The query is appended with "&", so the base URL already carries a query string.
        // Uri.encode escapes the typed text.
        String url = Constants.URL_FOR_CITIES + "&q=" + Uri.encode(enteredCity) + "&country_id=" + country_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            JSONObject responseObj = mainObj.getJSONObject("response");
                            JSONArray itemsArr = responseObj.getJSONArray("items");
                            JSONObject cityObj;

                            for (int i = 0; i < itemsArr.length(); i++) {
                                cityObj = itemsArr.getJSONObject(i);
                                String currCity = cityObj.getString("title");

                                // Appending the region gives the "Town, Region" form that the city
                                // watcher's comma split strips again.
                                if (cityObj.has("region")) {
                                    String region = cityObj.getString("region");
                                    currCity = currCity + ", " + region;
                                }

                                // Identical title and region pairs are shown once.
                                if (!citiesList.contains(currCity))
                                    citiesList.add(currCity);
                            }
                            Context context = getContext();
                            adapter = new AutoCompleteAdapter(context,
                                    android.R.layout.simple_dropdown_item_1line,
                                    android.R.id.text1,
                                    citiesList);
                            mAutoCompleteTextView.setAdapter(adapter);

                            // An empty result sets an error message on the city field, which
                            // blocks saving in changeIsAllowed until the text changes to a known
                            // city.
                            if (itemsArr.length() == 0)
                                mAutoCompleteTextView.setError(
                                        "Введённый город не найден. Начните вводить название города " +
                                                "и выберите ваш город из выпадающего списка");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        queue.add(stringRequest);
    }

    /**
     * Stops the shared Volley queue if one was created, so queued requests are no longer
     * dispatched after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    /**
     * Binds the header views; the toolbar is looked up separately in onCreateView.
     */
    private void initViews(View root) {
        tvName = root.findViewById(R.id.tvName);
        tvCity = root.findViewById(R.id.tvCity);
        tvDescription = root.findViewById(R.id.tvDescription);
        circleImageView = root.findViewById(R.id.messengerImageView);
        ivVerified = root.findViewById(R.id.ivVerified);
        btnEdit = root.findViewById(R.id.btnEdit);
        divider2 = root.findViewById(R.id.divider2);
    }
}
