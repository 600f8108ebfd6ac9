/*
 * Bare status reply made of a nullable integer code and nullable message text.
 */
package com.pelnevex.pojo

class AddTraitResponse {
    var code: Int? = null
    var message: String? = null
}
