/*
 * Status reply made of a nullable integer code and a message.
 */
package com.pelnevex.pojo

class RejectConnectionRequestResponse {
    var code: Int? = null
    var message: String? = null
}
