/*
 * Immutable holder of an image id and three display strings.
 */
package com.pelnevex.utils.models

data class HomeTraitsModel(val userImage:Int,val username: String,val usermessage : String,val messagetime : String)
