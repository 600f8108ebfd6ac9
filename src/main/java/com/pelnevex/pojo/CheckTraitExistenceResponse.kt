/*
 * Reply whose body carries one nullable integer, isExist, beside the code and message.
 */
package com.pelnevex.pojo

class CheckTraitExistenceResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var isExist: Int? = null
    }
}
