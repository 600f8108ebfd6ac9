/*
 * Reply whose Body gathers slider items, two counts, three trait lists and an activity feed. Every
 * list starts empty rather than null.
 */
package com.pelnevex.pojo

class HomeListResponse {
    var code: Int? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var slider: ArrayList<Slider> = ArrayList()
        /**
         * Both counts arrive as text rather than numbers and are null when missing.
         */
        var connectionRequestsCount: String? = null
        var notificationsCount: String? = null
        var mostChoosen: ArrayList<MostChoosen> = ArrayList()
        var recomendedTraits: ArrayList<RecomendedTrait> = ArrayList()
        var newlyAdded: ArrayList<NewlyAdded> = ArrayList()
        var activity: ArrayList<UserHomeActivity> = ArrayList()
    }

    class Slider {
        var imageName: String? = null
        var title: String? = null
    }

    /**
     * These three classes share the same id, name and isIndividual shape but stay separate types,
     * so their lists cannot be mixed.
     */
    class MostChoosen {
        var id: String = ""
        var name: String = ""
        var isIndividual: String? = null
    }

    class RecomendedTrait {
        var id: String = ""
        var name: String = ""
        var isIndividual: String? = null
    }

    class NewlyAdded {
        var id: String = ""
        var name: String = ""
        var isIndividual: String? = null
    }

    class UserHomeActivity {
        var type: String? = null
        var text: String? = null
        /**
         * Defaults to an empty User, so an entry without a user reads its name as "" rather than
         * failing on null.
         */
        var user: User = User()
        var createdAt: String = ""
    }

    class User {
        var id: String? = null
        var name: String = ""
        var imageName: String? = null
    }
}
