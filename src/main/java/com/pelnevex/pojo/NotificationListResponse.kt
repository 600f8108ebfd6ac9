/*
 * Reply listing notifications. Each has text fields, a createdAt string that starts empty, and a
 * sender User that is never null by default.
 */
package com.pelnevex.pojo

class NotificationListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var id: String = ""
        var type: String? = null
        var title: String? = null
        var text: String? = null
        var user: User = User()
        var createdAt: String = ""
    }

    class User {
        var name: String? = null
        var imageName: String? = null
    }
}
