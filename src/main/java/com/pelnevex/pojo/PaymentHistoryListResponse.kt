/*
 * Reply listing payments, each naming one trait with an amount and a trasactionId as text; trait
 * defaults to an empty Trait.
 */
package com.pelnevex.pojo

class PaymentHistoryListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var trait: Trait = Trait()
        var amount: String? = null
        var trasactionId: String? = null
        var createdAt: String = ""
    }

    class Trait {
        var name: String? = null
    }
}
