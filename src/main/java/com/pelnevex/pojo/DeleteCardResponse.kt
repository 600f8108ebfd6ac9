/*
 * Reply of a nullable integer code and a nullable message, with no body.
 */
package com.pelnevex.pojo

class DeleteCardResponse {
    var code: Int? = null
    var message: String? = null
}
