/*
 * Shows three badges in a horizontally swiping pager, with a tab strip under it acting as dots,
 * plus a back button. onCreate reads the badge type from the launching intent. It then fills three
 * parallel lists so that index i in each describes the same badge, and passes them with the type
 * to BadgesAdapter. After that it links the tabs to the pager, installs a page transformer that
 * pulls neighbouring pages into view, and narrows the tab spacing.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnevex.R
import com.pelnevex.adapters.BadgesAdapter
import com.pelnevex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_badges_details.*

class BadgesDetails1Activity : BaseActivity(), View.OnClickListener {
    var badgesAdapter: BadgesAdapter? = null
    var dotsIndicator: TabLayout? = null
    // Pixel sizes read in onCreate and used by the page transformer to compute each page's shift.
    var pageMargin = 0f
    var pageOffset = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this@BadgesDetails1Activity

        if (intent != null) {
            // The !! throws if the "badegeType" extra is missing, so any launcher must supply it.
            badgeType = intent.getStringExtra("badegeType")!!
        }

        dotsIndicator = findViewById<View>(R.id.circleIndicator1) as TabLayout

        // Fresh lists are built on each onCreate. The three add sequences below must stay in the
        // same order to keep the indexes aligned.
        name = ArrayList()
        images = ArrayList()
        message = ArrayList()

        name.add("Silver Badge")
        name.add("Golden Badge")
        name.add("Platinum Badge")
        images.add(R.mipmap.silver_badge)
        images.add(R.mipmap.golden_badge)
        images.add(R.mipmap.platinum_badge)

        message.add(getString(R.string.silver_badge_percentage))
        message.add(getString(R.string.golden_badge_percentage))
        message.add(getString(R.string.platinum_badge_percentage))

        badgesAdapter = BadgesAdapter(this, images, name, message, badgeType)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = badgesAdapter
        // With a limit of 3, every badge page stays laid out, so neighbouring pages exist to be
        // shifted by the transformer.
        viewPager.offscreenPageLimit = images.size


        // The mediator makes one tab per adapter item. The empty lambda leaves the tabs without
        // text, so they show only as indicators.
        TabLayoutMediator(circleIndicator1, viewPager) { tab, position -> }
            .attach()
        //For setting page offset
        pageMargin = resources.getDimensionPixelOffset(R.dimen.pageMargin).toFloat()
        pageOffset = resources.getDimensionPixelOffset(R.dimen.offset).toFloat()
        viewPager.setPageTransformer { page, position ->
            val offset = position * -(2 * pageOffset + pageMargin)
            if (viewPager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                // Right-to-left layouts lay pages out mirrored, so the sign is flipped.
                if (ViewCompat.getLayoutDirection(viewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    page.translationX = -offset
                } else {
                    page.translationX = offset
                }
            } else {
                page.translationY = offset
            }
        }

        val tabsCount: Int = circleIndicator1.tabCount
        for (i in 0 until tabsCount) {
            // The TabLayout's first child is the container of tab views, and its child i is tab i.
            val vgTab: ViewGroup = circleIndicator1.getChildAt(0) as ViewGroup
            val tabViewChild: View = vgTab.getChildAt(i)
            val layoutParams: ViewGroup.MarginLayoutParams =
                tabViewChild.getLayoutParams() as ViewGroup.MarginLayoutParams
            // These margins are raw pixels, not density-scaled.
            layoutParams.setMargins(5, 0, 5, 0)
            tabViewChild.requestLayout()
        }

        var back = findViewById<ImageView>(R.id.iv_back_badges_details)
        back.setOnClickListener(mContext)
    }

    override fun getContentId(): Int {
        return R.layout.activity_badges_details
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back_badges_details -> {
                onLeftIconClick()
            }
        }
    }

    // Set at the start of onCreate, before it is used as the back button's listener.
    private lateinit var mContext: BadgesDetails1Activity
    private var images = ArrayList<Int>()
    private var name = ArrayList<String>()
    private var message = ArrayList<String>()
    private var badgeType: String = ""
}
