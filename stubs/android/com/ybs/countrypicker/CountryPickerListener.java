// Stand-in for the listener of the ybs CountryPicker library, which no registry serves here:
// told the country picked in CountryPicker.
package com.ybs.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
