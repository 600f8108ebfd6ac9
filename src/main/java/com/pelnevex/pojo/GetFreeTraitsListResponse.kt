/*
 * Reply whose body wraps a trait list; each trait's isRadioSelected is text and starts as "0".
 */
package com.pelnevex.pojo

class GetFreeTraitsListResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var traits: ArrayList<Trait> = ArrayList()
    }

    class Trait {
        var id: String = ""
        var name: String = ""
        var isRadioSelected: String = "0"
    }
}
