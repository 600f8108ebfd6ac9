/*
 * Reply with a profile Body of nullable strings. It keeps country and countryCode apart and holds
 * phone and age as text.
 */
package com.pelnevex.pojo

class GetProfileResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var id: String? = null
        var name: String? = null
        var age: String? = null
        var email: String? = null
        var bio: String? = null
        var country: String? = null
        var countryCode: String? = null
        var phone: String? = null
        var imageName: String? = null
    }
}
