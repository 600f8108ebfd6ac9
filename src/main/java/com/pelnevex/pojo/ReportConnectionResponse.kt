/*
 * Reply carrying only a status code and a message, both nullable.
 */
package com.pelnevex.pojo

class ReportConnectionResponse {
    var code: Int? = null
    var message: String? = null
}
