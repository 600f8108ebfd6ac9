/*
 * Reply holding only a nullable integer status code and a nullable message.
 */
package com.pelnevex.pojo

class AddCardResponse {
    var code: Int? = null
    var message: String? = null
}
