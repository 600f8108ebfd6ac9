/*
 * Status reply with an integer code and a message, each null when the reply omits it.
 */
package com.pelnevex.pojo

class CreateCustomTraitResponse {
    var code: Int? = null
    var message: String? = null
}
