/*
 * Reply whose body has an id and a nullable list of links, each holding one href.
 */
package com.pelnevex.pojo

class PaypalAPIResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var id: String? = null
        var links: ArrayList<Link>? = null
    }

    class Link {
        var href: String? = null
    }
}
