/*
 * Supplies intro slider pages to a ViewPager, one page per entry in images, each showing that
 * image and the message at the same index. instantiateItem inflates a page, adds it to the
 * container and returns the view itself as the page key. destroyItem removes that view, and
 * isViewFromObject matches pages by identity. message needs at least as many entries as images.
 */
package com.pelnevex.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.pelnevex.R
import com.pelnevex.activities.IntroSliderActivity
import com.pelnevex.utils.custom.AvenirRegularTextView

class IntroPagerAdapter(var context: IntroSliderActivity, var images: IntArray, val message: Array<String>):
    PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mLayoutInflater = LayoutInflater.from(context)
        // The page is inflated without a parent and then added explicitly below, so the pager
        // controls its attachment.
        val itemView = mLayoutInflater.inflate(R.layout.listrow_intro_slider, null)

        val imageView = itemView.findViewById<ImageView>(R.id.ivIntroImage)
        imageView.setImageResource(images[position])

        val txtDescription = itemView.findViewById<AvenirRegularTextView>(R.id.tv_message)
        txtDescription.text = message[position]

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
