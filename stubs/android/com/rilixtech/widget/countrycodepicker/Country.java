// Stand-in for the country of the rilixtech CountryCodePicker library, which no registry serves
// here: a country by its ISO code, with its English name from java.util.Locale and its dial code
// from libphonenumber.
package com.rilixtech.widget.countrycodepicker;

import java.util.Locale;

public class Country {
    private final String name;
    private final int phoneCode;

    Country(String iso, int phoneCode) {
        this.name = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
        this.phoneCode = phoneCode;
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return String.valueOf(phoneCode);
    }
}
