/*
 * Feeds the home banner pager with one page per slider entry, showing the entry's image loaded by
 * Glide and its title. Each page's root view is also the key object the pager tracks.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.pojo.HomeListResponse
import com.pelnevex.utils.custom.AvenirSemiBoldTextView

/**
 * The home banner: one page per slider element, its image and title.
 */
class HomePagerAdapter(var context: Context, var sliderList: ArrayList<HomeListResponse.Slider>) : PagerAdapter() {

    override fun getCount(): Int {
        return sliderList.size
    }

    /**
     * Inflated without attaching, then added by hand. The view itself is returned as the page key,
     * which is why isViewFromObject compares by identity and destroyItem removes it directly.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(context).inflate(R.layout.home_slider_item, container, false)

        // No error image is set, so a failed load leaves the image view empty.
        Glide.with(context).load(sliderList[position].imageName).into(itemView.findViewById<ImageView>(R.id.iv_slider))
        itemView.findViewById<AvenirSemiBoldTextView>(R.id.tv_slider_title).text = sliderList[position].title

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
