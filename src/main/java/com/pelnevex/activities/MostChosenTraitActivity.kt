/*
 * Shows a popup-style screen whose only control is a close icon. init, called from onCreate,
 * registers the activity as the icon's click listener, and a tap on the icon calls
 * onLeftIconClick.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.pelnevex.R
import com.pelnevex.base.BaseActivity

class MostChosenTraitActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mContext: MostChosenTraitActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    fun init() {
        mContext = this@MostChosenTraitActivity
        findViewById<ImageView>(R.id.iv_close_most_chosen_popup).setOnClickListener(mContext)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_close_most_chosen_popup -> onLeftIconClick()
        }
    }

    override fun getContentId(): Int {
        return R.layout.most_chosen_traits_popup_alert
    }
}
