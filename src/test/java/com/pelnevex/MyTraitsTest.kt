/*
 * Checks the my-traits list, trait details and badges, renaming and removing traits, the profile
 * screen and profile editing. annWithTraits builds the shared start: Honest rated once at 4.5,
 * Kind unrated, and the custom Stargazer. Both lists therefore hold three rows, newest first, with
 * Honest last. names() reads the post names from the server after each change to confirm it. photo
 * writes a small real PNG for the album result. The edit test ends by finding the uploaded file
 * under dataDir.
 */
package com.pelnevex

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.FacebookActivity
import com.pelnevex.activities.BadgesDetails1Activity
import com.pelnevex.activities.EditProfileActivity
import com.pelnevex.activities.EditTraitActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.MyProfileActivity
import com.pelnevex.activities.TraitDetailsActivity
import com.pelnevex.activities.TraitsActivity
import com.pelnevex.utils.others.SharedPrefUtil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** My traits, my profile, edit profile. */
@RunWith(RobolectricTestRunner::class)
class MyTraitsTest : TraitsAppTest() {
    /**
     * Set by annWithTraits or by the edit-profile test, and read by names().
     */
    lateinit var ann: Person

    /** Ann, logged in, has Honest (rated 4.5 by a connection: 90 %), Kind (unrated) and her custom Stargazer. */
    private fun annWithTraits(): MainActivity {
        ann = Person("Ann")
        ann.call("add_trait", "trait_id" to "1")
        // A single rating of 4.5 gives the Golden Badge and the (4.5) average that later steps
        // check.
        rate(ann, befriend(ann, 1), "4.5")
        ann.call("add_trait", "trait_id" to "2")
        // Bought last, Stargazer is the newest post and so row 0. As a custom trait, it is the
        // only one that can be renamed.
        buyCustomTrait(ann, "Stargazer")
        return logInMain(ann).get()
    }

    /**
     * Post names in the server's order, newest first.
     */
    private fun names() = posts(ann).map { it["trait"].asJsonObject["name"].asString }

    private fun photo(name: String) = folder.newFile(name).apply {
        // A 4 by 4 ARGB bitmap compressed as PNG gives a real, decodable image file.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun myTraitsListSearchDetailsWithBadgesEditAndRemove() {
        val main = annWithTraits()
        main.findViewById<View>(R.id.ll_traits).performClick()
        val traits = follow(main, TraitsActivity::class.java)
        val list = traits.findViewById<RecyclerView>(R.id.rv_my_traits)
        assertEquals(3, list.adapter!!.itemCount)
        // Row 2 is Honest, the oldest trait. Its badge text takes the place of the progress donut.
        assertEquals("Golden Badge", list.rows()[2].findViewById<TextView>(R.id.tv_percetage).text)
        assertEquals(View.GONE, list.rows()[2].findViewById<View>(R.id.donut_progress).visibility)
        // Row 1 is Kind, which has no rating, so its donut shows.
        assertEquals(View.VISIBLE, list.rows()[1].findViewById<View>(R.id.donut_progress).visibility)

        traits.findViewById<View>(R.id.iv_right).performClick()
        traits.findViewById<EditText>(R.id.et_traits_search).setText("hon")
        assertEquals(1, list.adapter!!.itemCount)
        list.rows()[0].findViewById<View>(R.id.tvTraitName).performClick()
        val details = follow(traits, TraitDetailsActivity::class.java)
        assertEquals("Golden Badge", details.findViewById<TextView>(R.id.tv_badge_info).text)
        assertEquals("(4.5)", details.findViewById<TextView>(R.id.tv_avg_rating).text)
        details.findViewById<View>(R.id.tv_whatisthis).performClick()
        val badges = follow(details, BadgesDetails1Activity::class.java)
        assertEquals(3, badges.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        details.findViewById<View>(R.id.iv_right_trait_details_menu).performClick()
        // latestPopup is read right after the menu tap, so it is the popup that tap opened.
        latestPopup().findViewById<View>(R.id.tv_remove_trait).performClick()
        dialog().findViewById<View>(R.id.btn_remove_trait_yes).performClick()
        idle()
        // Removing Honest closes the details screen and leaves Stargazer and Kind on the server.
        assertTrue(details.isFinishing)
        assertEquals(listOf("Stargazer", "Kind"), names())

        // only an individual trait can be renamed
        traits.findViewById<EditText>(R.id.et_traits_search).setText("")
        // With the search cleared, row 1 is Kind, a trait from the list, and its menu hides the
        // edit entry.
        list.rows()[1].findViewById<View>(R.id.iv_traits_menu).performClick()
        assertEquals(View.GONE, latestPopup().findViewById<View>(R.id.tv_edit_trait1).visibility)
        list.rows()[0].findViewById<View>(R.id.iv_traits_menu).performClick()
        latestPopup().findViewById<View>(R.id.tv_edit_trait1).performClick()
        val edit = follow(traits, EditTraitActivity::class.java)
        assertEquals("Stargazer", edit.findViewById<EditText>(R.id.et_traitName).text.toString())
        edit.findViewById<EditText>(R.id.et_traitName).setText("Stargazing")
        edit.findViewById<View>(R.id.btn_update_trait).performClick()
        idle()
        assertTrue(edit.isFinishing)
        // The rename reached the server, and the post order is unchanged.
        assertEquals(listOf("Stargazing", "Kind"), names())
    }

    @Test fun myProfileShowsMyPostsSharesAndEditsOrRemovesATrait() {
        val main = annWithTraits()
        main.findViewById<View>(R.id.ll_profile).performClick()
        val profile = follow(main, MyProfileActivity::class.java)
        assertEquals("Ann", profile.findViewById<TextView>(R.id.tv_username).text)
        assertEquals("ann@example.com", profile.findViewById<TextView>(R.id.tv_user_email).text)
        val list = profile.findViewById<RecyclerView>(R.id.rv_my_profile_traits)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Golden Badge", list.rows()[2].findViewById<TextView>(R.id.tv_progress).text)
        // One rating in total, from the single friend.
        assertEquals("1", list.rows()[2].findViewById<TextView>(R.id.tv_total_ratings).text)

        shadowOf(profile.application).grantPermissions(Manifest.permission.INTERNET) // granted at install on a device
        profile.findViewById<View>(R.id.iv_right_share).performClick()
        latestPopup().findViewById<View>(R.id.ll_share_fb).performClick()
        // Sharing to Facebook starts the Facebook SDK's activity, and only the started intent is
        // checked.
        assertEquals(FacebookActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)

        list.rows()[0].findViewById<View>(R.id.iv_my_profile_traits_menu).performClick()
        latestPopup().findViewById<View>(R.id.tv_edit_trait1).performClick()
        // Only the started intent is checked here. The edit screen itself is not built.
        val edit = shadowOf(profile).nextStartedActivity
        assertEquals(EditTraitActivity::class.java.name, edit.component!!.className)
        // The trait id passed along is that of the newest post, Stargazer, which matches row 0.
        assertEquals(posts(ann)[0]["trait"].asJsonObject["id"].asString, edit.getStringExtra("traitId"))
        // Row 1 is Kind. Removing it leaves two rows on screen and on the server.
        list.rows()[1].findViewById<View>(R.id.iv_my_profile_traits_menu).performClick()
        latestPopup().findViewById<View>(R.id.tv_remove_trait).performClick()
        dialog().findViewById<View>(R.id.btn_remove_trait_yes).performClick()
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("Stargazer", "Honest"), names())
    }

    @Test fun editProfileChecksTheFormAndTheDrawerShowsTheNewName() {
        ann = Person("Ann") // with no photo yet
        val controller = logInMain(ann)
        val main = controller.get()
        main.findViewById<View>(R.id.ll_profile).performClick()
        val profile = follow(main, MyProfileActivity::class.java)
        profile.findViewById<View>(R.id.btn_edit_profile).performClick()
        val edit = follow(profile, EditProfileActivity::class.java)
        fun field(id: Int) = edit.findViewById<EditText>(id)
        assertEquals(listOf("Ann", "30", "ann@example.com"), listOf(R.id.et_name, R.id.et_age, R.id.et_email).map { field(it).text.toString() })
        // Taps update, waits for the reply and returns the toast, so each check below sees the
        // result of its own tap.
        fun save(): String? { edit.findViewById<View>(R.id.btn_update_profile).performClick(); idle(); return toast() }
        // A blank name is refused before the missing image is checked.
        field(R.id.et_name).setText(" ")
        assertEquals(edit.getString(R.string.error_name), save())
        field(R.id.et_name).setText("Annie")
        // With a valid name but no photo, the image error is reported next.
        assertEquals(edit.getString(R.string.error_image), save())
        edit.findViewById<View>(R.id.iv_camera).performClick()
        assertEquals(AlbumActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        // The album activity is never run. Its static result callback receives the photo file
        // directly, as a pick would deliver it.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo("new.png").path }))
        field(R.id.et_phone).setText("12")
        // "12" is refused here, while "9876543210" below is accepted and ends the screen.
        assertEquals(edit.getString(R.string.error_invalid_phone_number), save())
        field(R.id.et_phone).setText("9876543210")
        save()
        assertTrue(edit.isFinishing)
        // Resuming Main rereads the saved name into the drawer.
        controller.pause().resume()
        assertEquals("Annie", main.findViewById<TextView>(R.id.tv_username).text)
        // The last path segment of the stored image URL names the file saved under uploads in
        // dataDir.
        assertTrue(File(dataDir, "uploads/" + SharedPrefUtil.getInstance().image.substringAfterLast('/')).isFile)
    }
}
