/*
 * Reply with a nullable integer code and a nullable message text only.
 */
package com.pelnevex.pojo

class EditCardResponse {
    var code: Int? = null
    var message: String? = null
}
