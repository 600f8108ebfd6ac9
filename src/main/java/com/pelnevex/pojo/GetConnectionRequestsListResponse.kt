/*
 * Reply listing requests, each with its own id and a separate userId. Each also has text profile
 * details, including age, and a nullable integer isAccepted.
 */
package com.pelnevex.pojo

class GetConnectionRequestsListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var id: String? = null
        var userId: String? = null
        var name: String? = null
        var age: String? = null
        var country: String? = null
        var email: String? = null
        var bio: String? = null
        var imageName: String? = null
        var isAccepted: Int? = null
    }
}
