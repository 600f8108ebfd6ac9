/*
 * Reply listing people, each with text details and three integer flags. The flags stay 0 when the
 * reply leaves them out, and id falls back to empty text.
 */
package com.pelnevex.pojo

class GetAllConnectionsListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var id: String = ""
        var name: String? = null
        var email: String? = null
        var phone: String? = null
        var imageName: String? = null
        var isFriends: Int = 0
        var isRequestSent: Int = 0
        var isRequestRecieved: Int = 0
    }
}
