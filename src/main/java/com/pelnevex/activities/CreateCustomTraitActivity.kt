/*
 * Shows a form for naming a custom trait, checks the name and passes it on to
 * PaymentCardsListActivity. init fills the field from the launching intent's extras and sends back
 * and create clicks to onClick. The "from" extra is kept in isFrom and passed on unchanged with
 * the trimmed name. The companion holds the latest instance, which also serves as click listener
 * and intent context.
 */
package com.pelnevex.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_create_custom_trait.*

class CreateCustomTraitActivity : BaseActivity(), View.OnClickListener {
     private var addCustomTraitDialog : Dialog? = null
     // Origin tag read in init and forwarded as the "from" extra when the trait is created.
     private var isFrom : String = ""
    companion object{
      @SuppressLint("StaticFieldLeak")
      lateinit var mContext: CreateCustomTraitActivity
    }
    override fun getContentId(): Int {
        return R.layout.activity_create_custom_trait
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }
    fun init() {
        mContext = this@CreateCustomTraitActivity
        tv_title.text = getString(R.string.create_custom_trait)
        iv_back.setOnClickListener(mContext)
        btn_create_trait.setOnClickListener ( mContext )
        if (intent != null){
            isFrom = intent.getStringExtra("from")

            // The origins Recommended, newlyadded and mostChosen all pre-fill the name from
            // TraitName, and any other origin starts empty.
            if(intent.getStringExtra("from") == "Recommended"){
                et_traitName.setText(intent.getStringExtra("TraitName"))
            }else if(intent.getStringExtra("from") == "newlyadded"){
                et_traitName.setText(intent.getStringExtra("TraitName"))
            }else if(intent.getStringExtra("from") == "mostChosen"){
                et_traitName.setText(intent.getStringExtra("TraitName"))
            }else{
                et_traitName.setText("")
            }
        }
    }
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_create_trait -> {
                hideKeyboard(btn_create_trait)
                // The text is trimmed first, so input of only spaces counts as empty, while names
                // like "ab" get the length error instead.
                if (mValidationClass.checkStringNull(et_traitName.text.toString().trim())){
                    showAlerterRed(resources.getString(R.string.error_trait_name))
                }else if(et_traitName.text.toString().trim().length <= 2){
                    showAlerterRed(resources.getString(R.string.error_trait_length))
                }else{
                    // Only names of three or more trimmed characters reach here, and finish
                    // removes this screen from the back stack.
                    val intent = Intent(mContext, PaymentCardsListActivity::class.java)
                    intent.putExtra("traitName", et_traitName.text!!.trim().toString())
                    intent.putExtra("from",isFrom)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.iv_back -> {
                onLeftIconClick()
            }
        }
    }
}
