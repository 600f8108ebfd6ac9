/*
 * Reply listing trait posts with their figures. averageRating and percantage are text, the two
 * counts are integers starting at 0, and reviews holds untyped entries.
 */
package com.pelnevex.pojo

class GetMyTraitsPostListResponse {
    var code: Int? = null
    var message: String? = null
    var body: ArrayList<Body> = ArrayList()

    class Body {
        var trait: Trait = Trait()
        var averageRating: String? = null
        var percantage: String = ""
        var ratingCount: Int = 0
        var connectionsCount: Int = 0
        var reviews: ArrayList<Any> = ArrayList()
        var createdAt: String = ""
    }

    class Trait {
        var id: String = ""
        var name: String = ""
        var isIndividual: String = ""
    }
}
