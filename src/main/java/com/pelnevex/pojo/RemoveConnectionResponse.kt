/*
 * Reply with a nullable integer code and message, and no body.
 */
package com.pelnevex.pojo

class RemoveConnectionResponse {
    var code: Int? = null
    var message: String? = null
}
