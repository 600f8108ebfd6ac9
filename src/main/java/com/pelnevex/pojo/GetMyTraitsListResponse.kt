/*
 * Status-only reply with a nullable integer code and a message; it carries no list.
 */
package com.pelnevex.pojo

class GetMyTraitsListResponse {
    var code: Int? = null
    var message: String? = null
}
