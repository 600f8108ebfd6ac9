/*
 * Eager singleton of input checks. The network check defers to MyApplication, and the part
 * builders wrap values for OkHttp multipart requests.
 */
package com.pelnevex.utils.others;

import android.util.Patterns;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Form checks and the multipart pieces the sign-up and profile requests are built from.
 */
public class ValidationsClass {

    private static final ValidationsClass instance = new ValidationsClass();

    public static ValidationsClass getInstance() {
        return instance;
    }

    public boolean isNetworkConnected() {
        return MyApplication.getInstance().checkIfHasNetwork();
    }

    /** True when the text is null, empty or only blanks. */
    public boolean checkStringNull(String text) {
        return text == null || text.trim().isEmpty();
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean validatePhoneNumber(String phone) {
        // Digits only, 7 to 15 of them: "5551234" passes, while "+15551234" and "555 1234" fail.
        return phone != null && phone.matches("\\d{7,15}");
    }

    public boolean isValidTraitName(String name) {
        // Trims first, so " ab " counts as 2 characters and fails, while "abc" passes.
        return name != null && name.trim().length() > 2;
    }

    public MultipartBody.Part prepareFilePart(String partName, File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), body);
    }

    public RequestBody createPartFromString(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text == null ? "" : text);
    }
}
