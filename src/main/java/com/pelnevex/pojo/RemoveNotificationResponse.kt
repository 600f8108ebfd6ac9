/*
 * Bare reply: a nullable integer code plus a nullable message.
 */
package com.pelnevex.pojo

class RemoveNotificationResponse {
    var code: Int? = null
    var message: String? = null
}
