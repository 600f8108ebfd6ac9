// Stand-in for the ybs CountryPicker dialog, which no registry serves here: a small replacement
// with only the members the app calls. A dialog lists all countries (English names from
// java.util.Locale, dial codes from libphonenumber); a tap tells the listener the country's name,
// ISO code and "+<dial code>". No flags are shipped, so flagDrawableResID is 0.
package com.ybs.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        CountryPicker picker = new CountryPicker();
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // each row: name, ISO code, dial code
        final List<String[]> countries = new ArrayList<>();
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        for (String iso : Locale.getISOCountries()) {
            if (phoneNumberUtil.getSupportedRegions().contains(iso)) {
                String name = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
                countries.add(new String[] {name, iso, "+" + phoneNumberUtil.getCountryCodeForRegion(iso)});
            }
        }
        Collections.sort(countries, (a, b) -> a[0].compareTo(b[0]));
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i)[0];
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setItems(names, (dialog, which) -> {
                    String[] country = countries.get(which);
                    if (listener != null) {
                        listener.onSelectCountry(country[0], country[1], country[2], 0);
                    }
                })
                .create();
    }
}
