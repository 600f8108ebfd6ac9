/*
 * Reply with two nullable fields, an integer code and a message.
 */
package com.pelnevex.pojo

class SetDefaultCardResponse {
    var code: Int? = null
    var message: String? = null
}
