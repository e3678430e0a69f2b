/*
 * Sign-in reads users/<login> once from the Firebase Realtime Database and compares the stored
 * password with the typed one. Registration builds a dialog from reg_dialog with a spinner date
 * picker, checks its fields in a fixed order, and passes the new UserModel to createUser.
 * createUser writes the user only when that login key is not taken yet. The dialog's listeners set
 * the gender and birth-date fields, and the OK handler reads them later, so they work as state
 * shared between callbacks.
 */
package com.nordelix.freeonlinedating;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordelix.freeonlinedating.models.UserModel;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Sign-in and registration. On success the session is saved through PrefManager and MainActivity
 * takes over.
 */
public class LaunchActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private EditText etLogin, etPassword;
    /**
     * Points at the date label of the latest registration dialog. register() must set it before
     * the picker can call onDateSet, which writes to it.
     */
    private TextView tvDate;
    private DatabaseReference usersRef;
    /**
     * Set by the open dialog's radio buttons. register() resets it to empty, so a choice made in
     * an earlier dialog does not carry over.
     */
    private String gender = "";
    /**
     * Only onDateSet fills these, with a 0-based month as in Calendar. They stay at 0 until a date
     * is picked, so the OK handler tests the date label instead of these values.
     */
    private int birthYear, birthMonth, birthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Every user record sits under users, keyed by login, in both signIn and createUser.
        usersRef = FirebaseDatabase.getInstance().getReference("users");
        etLogin = findViewById(R.id.etLogin);
        etPassword = findViewById(R.id.etPassword);
        // Both buttons work only on the main screen's own login and password fields, not on the
        // registration dialog's fields.
        findViewById(R.id.btnSignIn).setOnClickListener(v -> signIn());
        findViewById(R.id.btnRegister).setOnClickListener(v -> register());
    }

    private void signIn() {
        String login = etLogin.getText().toString();
        String password = etPassword.getText().toString();
        // An empty login is stopped here and never reaches the database query.
        if (login.isEmpty()) {
            etLogin.setError(getString(R.string.required_field));
            return;
        }
        // A login with no record gives a null user and gets the same toast as a wrong password.
        usersRef.child(login).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserModel user = snapshot.getValue(UserModel.class);
                if (user == null || !password.equals(user.getPassword())) {
                    Toast.makeText(LaunchActivity.this, getString(R.string.wrong_login_or_password),
                            Toast.LENGTH_SHORT).show();
                } else openMain(login, password);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * The session is saved before MainActivity starts. finish() takes this screen off the back
     * stack, so Back from MainActivity does not come here.
     */
    private void openMain(String login, String password) {
        PrefManager prefManager = new PrefManager(this);
        prefManager.setUsername(login);
        prefManager.setPassword(password);
        prefManager.setLoggedIn(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void register() {
        View dialogView = getLayoutInflater().inflate(R.layout.reg_dialog, null);
        EditText etRegLogin = dialogView.findViewById(R.id.etLogin);
        EditText etRegPassword = dialogView.findViewById(R.id.etPassword);
        EditText etName = dialogView.findViewById(R.id.etName);
        AutoCompleteTextView tvCountry = dialogView.findViewById(R.id.tvCountry);
        AutoCompleteTextView etCity = dialogView.findViewById(R.id.autoCompleteTextView);
        EditText etDescription = dialogView.findViewById(R.id.etDescription);
        RadioButton radioButtonMan = dialogView.findViewById(R.id.radioButtonMan);
        RadioButton radioButtonWoman = dialogView.findViewById(R.id.radioButtonWoman);
        // Cleared so that the OK check below fails until a radio button is tapped in this dialog.
        gender = "";
        radioButtonMan.setOnClickListener(v -> gender = "man");
        radioButtonWoman.setOnClickListener(v -> gender = "woman");

        // maxDate is today's day and month eighteen years back, so no one younger than 18 can be
        // picked. For example, on 10 March 2024 the latest selectable date is 10 March 2006.
        Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .maxDate(now.get(Calendar.YEAR) - 18, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                .spinnerTheme(R.style.DatePickerSpinner)
                .defaultDate(1980, 0, 1)
                .build();
        tvDate = dialogView.findViewById(R.id.tvDate);
        tvDate.setOnClickListener(v -> datePickerDialog.show());

        final AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle(R.string.register)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why this
                // runs inside onShow.
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(v -> {
                    String login = etRegLogin.getText().toString();
                    String password = etRegPassword.getText().toString();
                    String name = etName.getText().toString();
                    String city = etCity.getText().toString();
                    // The checks stop at the first failure, so only one error shows at a time. The
                    // 15-character name limit is tested only after every required field is
                    // present.
                    if (login.isEmpty()) {
                        etRegLogin.setError(getString(R.string.required_field));
                    } else if (password.isEmpty()) {
                        etRegPassword.setError(getString(R.string.required_field));
                    } else if (name.isEmpty()) {
                        etName.setError(getString(R.string.required_field));
                    } else if (tvDate.getText().toString().equals(getString(R.string.select_date_of_birth))) {
                        Toast.makeText(LaunchActivity.this, getString(R.string.select_date_of_birth_toast),
                                Toast.LENGTH_SHORT).show();
                    } else if (city.isEmpty()) {
                        etCity.setError(getString(R.string.required_field));
                    } else if (gender.isEmpty()) {
                        Toast.makeText(LaunchActivity.this, getString(R.string.select_gender),
                                Toast.LENGTH_SHORT).show();
                    } else if (name.length() > 15) {
                        etName.setError(getString(R.string.name_15_chars));
                    } else {
                        UserModel user = new UserModel();
                        user.setLogin(login);
                        // uid is set to the login, which matches the users/<login> key.
                        user.setUid(login);
                        user.setPassword(password);
                        user.setName(name);
                        user.setBirthYear(birthYear);
                        user.setBirthMonth(birthMonth);
                        user.setBirthDay(birthDay);
                        user.setGender(gender);
                        // Country is not checked, so an empty string can be stored.
                        user.setCountry(tvCountry.getText().toString());
                        user.setCity(city);
                        user.setDescription(etDescription.getText().toString());
                        user.setOnline(true);
                        // The dialog stays open until createUser has confirmed that the login is
                        // free.
                        createUser(user, etRegLogin, mAlertDialog);
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    // Writes the new user under users/<login> unless that login is taken.
    private void createUser(UserModel user, EditText etRegLogin, AlertDialog dialog) {
        // Reads the same users/<login> node that signIn uses. If a record exists, the dialog stays
        // open with an error on the login field.
        usersRef.child(user.getLogin()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    etRegLogin.setError(getString(R.string.login_taken));
                } else {
                    // The write is not awaited: the dialog closes and MainActivity opens right
                    // after setValue is issued.
                    usersRef.child(user.getLogin()).setValue(user);
                    dialog.cancel();
                    openMain(user.getLogin(), user.getPassword());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month stays 0-based in the fields and in the stored user, while the label shows it
        // 1-based. For example, year 1990, month 4 and day 7 show as 07.05.1990.
        birthYear = year;
        birthMonth = monthOfYear;
        birthDay = dayOfMonth;
        tvDate.setText(new SimpleDateFormat("dd.MM.yyyy")
                .format(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));
    }
}
