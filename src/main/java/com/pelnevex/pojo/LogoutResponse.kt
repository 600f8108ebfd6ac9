/*
 * Reply holding only a nullable integer code and a nullable message.
 */
package com.pelnevex.pojo

class LogoutResponse {
    var code: Int? = null
    var message: String? = null
}
