/*
 * Reply whose Body holds a person's text fields, with age as a string, and a nullable list of
 * posts, each naming one trait.
 */
package com.pelnevex.pojo

class ConnectionDetailsResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var name: String? = null
        var age: String? = null
        var email: String? = null
        var country: String? = null
        var bio: String? = null
        var imageName: String? = null
        var posts: ArrayList<Post>? = null
    }

    class Post {
        var id: String? = null
        var trait: Trait? = null
        var createdAt: String? = null
        /**
         * Kept private with only a read function, so other code can see this value but never set
         * it; it stays null until filled.
         */
        private var isRated: Int? = null

        fun isRated(): Int? = isRated
    }

    class Trait {
        var name: String? = null
    }
}
