/*
 * Status-only reply: a nullable integer code and a nullable message.
 */
package com.pelnevex.pojo

class ChangePasswordResponse {
    var code: Int? = null
    var message: String? = null
}
