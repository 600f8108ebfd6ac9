/*
 * Text view whose text uses the semi-bold font file from the app's assets.
 */
package com.pelnevex.utils.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class AvenirSemiBoldTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Each view builds its own Typeface from the asset; the layout editor preview is exempt
        // and shows the default face.
        if (!isInEditMode) typeface = Typeface.createFromAsset(context.assets, "fonts/Avenir-SemiBold.ttf")
    }
}
