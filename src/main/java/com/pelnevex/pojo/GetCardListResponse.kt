/*
 * Reply listing stored cards. Here code is text, the expiry month and year are strings, and each
 * card's id defaults to empty.
 */
package com.pelnevex.pojo

class GetCardListResponse {
    var code: String? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var id: String = ""
        var cardNumber: String? = null
        var cardholdername: String? = null
        var cardExpiryMonth: String? = null
        var cardExpiryYear: String? = null
        var selectedCard: String? = null
    }
}
