/*
 * Shows a screen with a back control and two ways to add a trait, each opening another screen.
 * init stores the activity in the companion's mContext and then registers it as click listener on
 * all three views. onClick routes by view id. Both launches tag the intent with "from" =
 * "AddTraitActivity".
 */
package com.pelnevex.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.utils.custom.AvenirBoldTextView

class AddTraitActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    fun init() {
        // This must be assigned before the setOnClickListener calls below, because reading the
        // lateinit property unassigned throws.
        mContext = this@AddTraitActivity

        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.add_traits)

        var ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener(mContext)

        var createCustomLayout = findViewById<LinearLayout>(R.id.ll_create_custom_trait)
        createCustomLayout.setOnClickListener(mContext)

        var chooseLayout = findViewById<LinearLayout>(R.id.ll_choose_from_trait_list)
        chooseLayout.setOnClickListener(mContext)
    }

    /**
     * Returns the layout that holds the views init looks up by id.
     */
    override fun getContentId(): Int {
        return R.layout.activity_add_traits
    }

    override fun onClick(v: View?) {
        // The !! throws if the listener is called with a null view. Ids not listed here are
        // ignored.
        when (v!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }

            R.id.ll_choose_from_trait_list -> {
                val intent = Intent(mContext, SelectTraitsActivity::class.java)
                intent.putExtra("from", "AddTraitActivity")
                startActivity(intent)
            }

            R.id.ll_create_custom_trait -> {
                val intent = Intent(mContext, CreateCustomTraitActivity::class.java)
                intent.putExtra("from", "AddTraitActivity")
                // Only the create-custom route passes "TraitName", and it sets it to "Nothing".
                intent.putExtra("TraitName", "Nothing")
                startActivity(intent)
            }
        }
    }

    companion object {
        lateinit var mContext: AddTraitActivity
    }
}
