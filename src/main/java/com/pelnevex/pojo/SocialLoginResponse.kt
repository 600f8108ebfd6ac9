/*
 * Reply whose Body holds an integer isExist flag next to account fields, an authorization key, a
 * notifications status and a device token, all nullable.
 */
package com.pelnevex.pojo

class SocialLoginResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var isExist: Int? = null
        var id: String? = null
        var name: String? = null
        var email: String? = null
        var imageName: String? = null
        var authorizationKey: String? = null
        var notificationsStatus: String? = null
        var deviceToken: String? = null
    }
}
