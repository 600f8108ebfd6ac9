/*
 * Reply listing connections, where name defaults to empty text while id, email, phone and image
 * stay nullable.
 */
package com.pelnevex.pojo

class GetMyConnectionsListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var id: String? = null
        var name: String = ""
        var email: String? = null
        var phone: String? = null
        var imageName: String? = null
    }
}
