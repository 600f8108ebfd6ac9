/*
 * Reply with a code, a message and a question-and-answer list that starts empty.
 */
package com.pelnevex.pojo

class FaqListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var question: String? = null
        var answer: String? = null
    }
}
