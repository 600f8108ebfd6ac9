package com.pelnevex.utils.helperclasses

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the resulting text is a whole number within [min, max].
 */
class InputFilterMinMax(min: String, max: String) : InputFilter {

    private val min = min.toInt()
    private val max = max.toInt()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.substring(start, end) + dest.substring(dend)
        val value = result.toIntOrNull()
        return if (value != null && value in min..max) null else ""
    }
}
