/*
 * Status reply carrying just a nullable integer code and a message.
 */
package com.pelnevex.pojo

class DeleteTraitResponse {
    var code: Int? = null
    var message: String? = null
}
