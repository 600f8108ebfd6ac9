/*
 * Unlike most replies here, code is a String, so compare it as text.
 */
package com.pelnevex.pojo

class ForgotPasswordResponse {
    var code: String? = null
    var message: String? = null
}
