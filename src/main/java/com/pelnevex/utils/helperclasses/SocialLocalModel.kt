package com.pelnevex.utils.helperclasses

/**
 * A social sign-in result: provider ("GMAIL"), the provider's user id, e-mail and first name.
 */
data class SocialLocalModel(
    val socialType: String? = null,
    val id: String? = null,
    val email: String? = null,
    val fname: String? = null
)
