/*
 * JSON reply with a numeric status code and a message, both left null when the reply omits them.
 */
package com.pelnevex.pojo

class AcceptConnectionRequestResponse {
    var code: Int? = null
    var message: String? = null
}
