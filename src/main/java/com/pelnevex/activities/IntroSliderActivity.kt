/*
 * Shows three intro pages, each an image with a welcome message, in a ViewPager linked to a
 * tab-based circle indicator. onCreate builds the pager in init, wires the clicks, then adds
 * spacing between the indicator dots. The page-change listener records currentPage and switches
 * which of skip, next and finish are visible. onClick reads currentPage to move forward with next.
 * Skip and finish both open LoginActivity and clear the task.
 */
package com.pelnevex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.pelnevex.R
import com.pelnevex.adapters.IntroPagerAdapter
import kotlinx.android.synthetic.main.activity_intro_slider.*

class IntroSliderActivity : Activity(), View.OnClickListener {

    private lateinit var mContext:IntroSliderActivity
    // Written by onPageSelected and read by the next button to pick the following page.
    var currentPage = 0
    // Set in init before the page listener that reads it is registered.
    var introPagerAdapter: IntroPagerAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_slider)
        mContext=this@IntroSliderActivity

        init()
        btn_next.setOnClickListener(mContext)
        btn_finish.setOnClickListener(mContext)
        tv_skip.setOnClickListener(mContext)

        // After setupWithViewPager there is one tab per page, three here; child 0 of the indicator
        // is the strip holding the tab views, and each tab gets 5 px left and right margins.
        val tabsCount = circleIndicator.tabCount
        for (i in 0 until tabsCount) {
            val vg = circleIndicator.getChildAt(0) as ViewGroup
            val vgTab = vg.getChildAt(i)
            val p = vgTab.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(5, 0, 5, 0)
            vgTab.requestLayout()
        }


    }
    private fun init() {
        // Images and messages are paired by index, so both arrays must stay the same length.
        val mResources = intArrayOf(
            R.mipmap.img, R.mipmap.img_2, R.mipmap.img_3)
            val messages = arrayOf<String>(getString(R.string.welcome_message1), getString(
                R.string.welcome_message2), getString(R.string.welcome_message3))
        introPagerAdapter = IntroPagerAdapter(this, mResources, messages)

        viewPagerIntro.adapter = introPagerAdapter
        viewPagerIntro.currentItem = 0
        // Keeps the pager out of its parent's saved-state handling, so it starts from the page 0
        // set just above.
        viewPagerIntro.isSaveFromParentEnabled = false
        circleIndicator.setupWithViewPager(viewPagerIntro, true)
        viewPagerIntro.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // One drag arms checkDirection in onPageScrollStateChanged, and onPageScrolled uses it
            // once to log a direction.
            private var scrollStarted = false
            private var checkDirection = false
            private val thresholdOffset = 0.5f

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val last = introPagerAdapter!!.count - 1
                val currentItem = introPagerAdapter!!.count
                if (checkDirection) {
                    if (thresholdOffset > positionOffset && last == currentItem) {
                        Log.e("Left", "going left")
                    } else {
                        Log.e("Right", "going right")
                    }
                    checkDirection = false
                }
            }

            override fun onPageSelected(position: Int) {
                currentPage = viewPagerIntro.currentItem
                Log.e("get position", "" + position)
                // Pages 0 and 1 show skip and next; the last page, 2, hides them and shows finish.
                if (position == 0) {
                    tv_skip.visibility = View.VISIBLE
                    btn_next.visibility = View.VISIBLE
                    btn_finish.visibility = View.GONE
                } else if (position == 1) {
                    tv_skip.visibility = View.VISIBLE
                    btn_next.visibility = View.VISIBLE
                    btn_finish.visibility = View.GONE
                } else if (position == 2) {
                    tv_skip.visibility = View.GONE
                    btn_next.visibility = View.GONE
                    btn_finish.visibility = View.VISIBLE

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Only the first dragging state arms the check; any other state clears
                // scrollStarted, so the next drag arms it again.
                if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollStarted = true
                    checkDirection = true
                } else {
                    scrollStarted = false
                }
            }


        })
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_skip -> {
                startActivity(Intent(this, LoginActivity::class.java))
                // Clears the task so Back from LoginActivity does not return to the intro.
                finishAffinity()
            }
            R.id.btn_next -> {
                // Next moves from 0 to 1 and from 1 to 2; on page 2 the button is hidden.
                if (currentPage==0){
                    viewPagerIntro.currentItem = 1
                }else if (currentPage==1){
                    viewPagerIntro.currentItem = 2
                }
            }

            R.id.btn_finish ->{
                startActivity(Intent(mContext, LoginActivity::class.java))
                finishAffinity()
            }

        }
    }
}
