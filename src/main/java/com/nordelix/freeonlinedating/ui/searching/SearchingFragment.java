/*
 * Hosts the search screen, made up of a tabbed pager, a filter dialog and an interstitial ad
 * loaded each time the view is created. The public static fields hold the filter state. The
 * dialog's slider and radio buttons write to them directly, and PeopleListFragment reads them when
 * it checks each user. Pressing OK records the current tab, rebuilds the pager with a new adapter
 * and returns to that tab.
 */
package com.nordelix.freeonlinedating.ui.searching;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.ui.main.SectionsPagerAdapter;

import io.apptik.widget.MultiSlider;

public class SearchingFragment extends Fragment {
    /**
     * Set only by the load callback; it is null until an ad loads and again after a failed load.
     */
    private InterstitialAd mInterstitialAd;
    ViewPager viewPager;

    /**
     * Tab index saved when OK is pressed, so the rebuilt pager reopens the same page; it is 0 on
     * first creation.
     */
    private int currentPage = 0;
    View divider2;
    /**
     * Empty means no gender restriction; the dialog sets it to "man" or "woman".
     */
    public static String gender = "";
    public static boolean onlyOnline = false;
    public static boolean onlyWithPhoto = true;
    public static boolean onlyMyCity = true;
    /**
     * Inclusive age bounds in years; the lower default matches the slider's minimum of 18.
     */
    public static int min = 18;
    public static int max = 100;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_searching, container, false);
        divider2 = root.findViewById(R.id.divider2);
        // In night mode the divider is removed from the layout entirely, because GONE takes no
        // space, unlike INVISIBLE.
        if (isNightMode()) {
            divider2.setVisibility(View.GONE);
        }
        ImageView ivFilter = root.findViewById(R.id.ivFilter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view is passed along so the OK handler can rebuild the pager inside
                // this same view.
                showFilter(root);
            }
        });
        // The ad loads asynchronously and is shown from its callback, so the tabs are set up
        // without waiting for it.
        showAd();
        initTabLayout(root);
        return root;
    }

    private void showAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is shown from onAdLoaded as soon as it arrives. If loading fails, nothing is
        // shown and the error message is only logged.
        InterstitialAd.load(getContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i("admob", "onAdLoaded");

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("admob", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    private boolean isNightMode() {
        // uiMode packs several flags, and the mask keeps only the night bits. These are compared
        // with UI_MODE_NIGHT_YES, so an undefined night mode counts as day.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Shared by all eight radio buttons in the filter dialog, with each pair setting one filter
     * field. A choice takes effect the moment it is clicked, before OK is pressed, and ids not
     * listed here leave every field unchanged.
     */
    View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radioButtonMen:
                    gender = "man";
                    break;
                case R.id.radioButtonWomen:
                    gender = "woman";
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
     * The dialog view is inflated fresh on every call and its controls are set from the current
     * static fields, so it opens showing the active filters. Cancel only closes the dialog, and
     * changes already made with the slider or radio buttons stay in effect.
     */
    private void showFilter(View root) {
        View filterView = getLayoutInflater().inflate(R.layout.filter_dialog, null);
        final TextView tvAge = filterView.findViewById(R.id.tvAge);
        final MultiSlider multiSlider = filterView.findViewById(R.id.range_slider5);
        multiSlider.setMin(18);
        multiSlider.getThumb(0).setValue(min);
        multiSlider.getThumb(1).setValue(max);
        tvAge.setText(getString(R.string.range, min, max));
        multiSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Thumb 0 drives min and any other thumb drives max. The label is refreshed on
                // every move, so dragging thumb 0 to 25 while max is 100 shows the range 25 to
                // 100.
                if (thumbIndex == 0)
                    min = value;
                else
                    max = value;
                tvAge.setText(getString(R.string.range, min, max));
            }
        });

        RadioButton radioButtonMen = filterView.findViewById(R.id.radioButtonMen);
        radioButtonMen.setOnClickListener(radioButtonClickListener);
        RadioButton radioButtonWomen = filterView.findViewById(R.id.radioButtonWomen);
        radioButtonWomen.setOnClickListener(radioButtonClickListener);

        RadioButton radioButtonAll1 = filterView.findViewById(R.id.radioButton);
        radioButtonAll1.setOnClickListener(radioButtonClickListener);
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

        // While gender is empty, neither gender button starts checked.
        radioButtonMen.setChecked(gender.equals("man"));
        radioButtonWomen.setChecked(gender.equals("woman"));
        radioButtonAll1.setChecked(!onlyOnline);
        radioButtonOnline.setChecked(onlyOnline);
        radioButtonAll2.setChecked(!onlyMyCity);
        radioButtonCity.setChecked(onlyMyCity);
        radioButtonAll3.setChecked(!onlyWithPhoto);
        radioButtonPhoto.setChecked(onlyWithPhoto);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(filterView)
                .setTitle(R.string.filter)
                .setNegativeButton(R.string.cancel, null);
        // The positive button gets a null listener here and its real handler is attached in
        // onShow, because getButton only returns the button once the dialog has been shown.
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button buttonYes = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current tab is read before initTabLayout replaces the adapter, so
                        // setCurrentItem can restore it.
                        currentPage = viewPager.getCurrentItem();
                        initTabLayout(root);
                        mAlertDialog.cancel();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    private void initTabLayout(View view) {
        // A new adapter is made on every call, so pressing OK replaces the pager's pages rather
        // than reusing the old adapter. It uses the fragment manager that holds this fragment.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getContext(), getFragmentManager());
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setCurrentItem(currentPage);
        TabLayout tabs = view.findViewById(R.id.tabs);
        // Links the tabs to the pager so the tab titles and selection follow the adapter.
        tabs.setupWithViewPager(viewPager);
    }
}
