/*
 * Reply with an integer code, a message and a Body of nullable account strings. In that Body,
 * isEmailConfirmed and notificationsStatus arrive as text rather than booleans, and
 * authorizationKey and deviceToken sit beside the profile fields.
 */
package com.pelnevex.pojo

class AuthenticationResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var id: String? = null
        var name: String? = null
        var email: String? = null
        var imageName: String? = null
        var isEmailConfirmed: String? = null
        var authorizationKey: String? = null
        var notificationsStatus: String? = null
        var deviceToken: String? = null
    }
}
