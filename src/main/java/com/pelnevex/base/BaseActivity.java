/*
 * Sets each subclass's layout from getContentId and offers helpers for toasts, hiding the keyboard
 * and serialising a model with Gson.
 */
package com.pelnevex.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.pelnevex.utils.others.ValidationsClass;

/**
 * Base of the app's screens: sets the layout named by getContentId and holds the shared validator
 * and message helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Filled from ValidationsClass.getInstance when each screen is constructed.
     */
    public ValidationsClass mValidationClass = ValidationsClass.getInstance();

    public abstract int getContentId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is in place once super.onCreate returns, so subclasses can reach their views
        // straight after it.
        setContentView(getContentId());
    }

    public ValidationsClass getMValidationClass() {
        return mValidationClass;
    }

    public void showAlerterRed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard(View view) {
        // A null view is ignored and the keyboard state is left as it is.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The toolbar's back icon acts like the system back button.
     */
    public void onLeftIconClick() {
        onBackPressed();
    }

    public String modelToString(Object model) {
        return new Gson().toJson(model);
    }
}
