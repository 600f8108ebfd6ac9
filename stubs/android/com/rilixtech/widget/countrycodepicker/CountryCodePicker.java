// Stand-in for the rilixtech CountryCodePicker view, which no registry serves here: a small
// replacement with only the members the app calls. It shows "+<dial code>" of the selected
// country; a tap opens a list of all countries (names from java.util.Locale, dial codes from
// libphonenumber) and a pick selects one and tells the listener. No flags and no search box.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {
    /** Dial code of the country shown until another one is set or picked (India). */
    private static final int DEFAULT_PHONE_CODE = 91;

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private Country selectedCountry;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCountryForPhoneCode(DEFAULT_PHONE_CODE);
        setOnClickListener(view -> showCountryList());
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        onCountryChangeListener = listener;
    }

    /** The selected country's dial code, digits only, e.g. "91". */
    public String getSelectedCountryCode() {
        return selectedCountry.getPhoneCode();
    }

    public String getDefaultCountryCode() {
        return String.valueOf(DEFAULT_PHONE_CODE);
    }

    /** Selects the main country of a dial code (1 is the United States); an unknown code changes nothing. */
    public void setCountryForPhoneCode(int phoneCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String iso = phoneNumberUtil.getRegionCodeForCountryCode(phoneCode);
        if (phoneNumberUtil.getSupportedRegions().contains(iso)) {
            show(new Country(iso, phoneCode));
        }
    }

    /** No flags are shipped, so none is ever shown. */
    public void showFlag(boolean showFlag) {
    }

    /** No phone number field is registered with this picker, so there is no hint to set. */
    public void enableHint(boolean enableHint) {
    }

    /** The country list has no search box, so no keyboard pops up. */
    public void setKeyboardAutoPopOnSearch(boolean autoPop) {
    }

    private void show(Country country) {
        selectedCountry = country;
        setText("+" + country.getPhoneCode());
    }

    private void showCountryList() {
        final List<Country> countries = allCountries();
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = countries.get(i).getName() + " (+" + countries.get(i).getPhoneCode() + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> {
                    show(countries.get(which));
                    if (onCountryChangeListener != null) {
                        onCountryChangeListener.onCountrySelected(selectedCountry);
                    }
                })
                .show();
    }

    /** Every country that has a dial code, by English name. */
    private static List<Country> allCountries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            if (phoneNumberUtil.getSupportedRegions().contains(iso)) {
                countries.add(new Country(iso, phoneNumberUtil.getCountryCodeForRegion(iso)));
            }
        }
        Collections.sort(countries, (a, b) -> a.getName().compareTo(b.getName()));
        return countries;
    }
}
