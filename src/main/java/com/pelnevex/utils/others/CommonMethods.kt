package com.pelnevex.utils.others

import android.content.Context
import android.widget.Toast
import com.pelnevex.utils.models.CardTypeModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Messages, card-brand rules and time texts shared by the screens. Times are epoch seconds, as
 * the server sends them.
 */
object CommonMethods {

    fun AlertErrorMessage(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun failureMethod(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** Patterns for the first two digits of a card number: type "0" Visa, "1" MasterCard. */
    fun cardTypeModelSet(): List<CardTypeModel> = listOf(
        CardTypeModel("4[0-9]", "0", "Visa"),
        CardTypeModel("5[1-5]|2[2-7]", "1", "MasterCard")
    )

    fun convertTimeStampToDate(time: Long): String =
        SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(time * 1000))

    fun getNotificationTime(time: Long): String {
        val seconds = System.currentTimeMillis() / 1000 - time
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24
        return when {
            minutes < 1 -> "just now"
            hours < 1 -> "$minutes min ago"
            days < 1 -> if (hours == 1L) "1 hour ago" else "$hours hours ago"
            days < 7 -> if (days == 1L) "1 day ago" else "$days days ago"
            else -> convertTimeStampToDate(time)
        }
    }
}
