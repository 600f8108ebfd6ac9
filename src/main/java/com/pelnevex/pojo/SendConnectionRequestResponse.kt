/*
 * Status-only reply: a nullable integer code and a nullable message text.
 */
package com.pelnevex.pojo

class SendConnectionRequestResponse {
    var code: Int? = null
    var message: String? = null
}
