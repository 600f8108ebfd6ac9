/*
 * Status-only reply: a nullable integer code and a nullable message.
 */
package com.pelnevex.pojo

class EditTraitResponse {
    var code: Int? = null
    var message: String? = null
}
