/*
 * A single-line field whose threshold of 1 shows suggestions as soon as one character is typed,
 * instead of the platform default of two.
 */
package com.ixtetix.apkeditor.autocomplete;

import android.content.Context;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** A text field that offers the entries of an autocomplete.AutoCompleteAdapter from the first character. */
public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public AutoCompleteTextView(Context context) {
        super(context);
        setThreshold(1);
        setSingleLine(true);
    }
}
