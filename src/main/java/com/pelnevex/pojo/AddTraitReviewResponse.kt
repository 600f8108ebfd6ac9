/*
 * Reply with two nullable fields: an integer code and a message text.
 */
package com.pelnevex.pojo

class AddTraitReviewResponse {
    var code: Int? = null
    var message: String? = null
}
