/*
 * Keeps shared constants in one companion object: endpoint URLs, request parameter keys, status
 * codes, social login type flags, user type values and key names. Every endpoint except
 * TermsCondition joins BASE_URL and a path segment at compile time, so a change to BASE_URL moves
 * all of them at once. Most members are const val and are inlined into callers. The plain val and
 * var members are read at run time, and any code can reassign securityKey and securityKeyValue.
 */
package com.pelnevex.utils.others

class Constants {
    companion object {
        const val BASE_URL = "https://203.0.113.10/tru_traits/apis/"

        //APIS
        const val TermsCondition = "termsconditions"
        const val SignUp = BASE_URL + "signup"
        const val Login = BASE_URL + "login"
        const val HomeUserSearch = BASE_URL + "home_user_search"
        const val Home = BASE_URL + "home"
        const val Connections = BASE_URL + "connections"
        const val ConnectionDetails = BASE_URL + "connection_details"
        const val Logout = BASE_URL + "logout"
        const val GetTraits = BASE_URL + "get_traits"
        const val GetMyTraits = BASE_URL + "get_my_traits"
        const val GetMyTraitPosts = BASE_URL + "get_my_trait_posts"
        const val GetProfile = BASE_URL + "get_profile"
        const val TraitReview = BASE_URL + "trait_review"
        const val AddTrait = BASE_URL + "add_trait"
        const val EditTrait = BASE_URL + "edit_trait"
        const val DeleteTrait = BASE_URL + "delete_trait"
        const val AllConnections = BASE_URL + "all_connections"
        const val GetCardsList = BASE_URL + "get_cards_list"
        const val GetPaypalWebviewLink = BASE_URL + "get_paypal_webview_link"
        const val AddCard = BASE_URL + "add_card"
        const val EditCard= BASE_URL + "edit_card"
        const val DeleteCard = BASE_URL + "delete_card"
        const val PaymentHistory = BASE_URL + "payment_history"
        const val SetDefaultCard = BASE_URL + "set_default_card"
        const val ReportConnection= BASE_URL + "report_connection"
        const val RemoveConnection= BASE_URL + "remove_from_connections"
        const val CreateCustomTrait = BASE_URL + "create_custom_trait"
        const val CreateCustomTraitCheckExist = BASE_URL + "create_custom_trait_check_exist"
        const val SendConnectionRequest = BASE_URL + "send_connection_request"
        const val GetConnectionRequests = BASE_URL + "get_connection_requests"
        const val AcceptConnectionRequest = BASE_URL + "accept_connection_request"
        const val RejectConnectionRequest = BASE_URL + "reject_connection_request"
        const val ForgotPassword = BASE_URL + "forgot_password"
        const val ChangePassword = BASE_URL + "change_password"
        const val NotificationsList = BASE_URL + "notifications_list"
        const val NotificationOnOff = BASE_URL + "notification_on_off"
        const val getCmsDeatils = BASE_URL + "get_cms_deatils"
        const val SocialLogin = BASE_URL + "socail_login"
        const val UpdateProfile = BASE_URL + "edit_profile"
        const val GetFAQList = BASE_URL + "get_faq_list"
        const val RemoveNotification = BASE_URL + "remove_push"

        /**
         * These status values are plain val rather than const, so each read goes through the
         * companion's getter instead of being inlined.
         */
        val success_code = 200
        val errorCode = 403
        /**
         * The device type is held as the string "0", not as an Int.
         */
        val device_Type = "0"
        /**
         * This is a key name and its value as a mutable pair. Because both are var, either can be
         * replaced at run time, and later reads see the new value.
         */
        var securityKey = "security_key"
        var securityKeyValue = "YOUR_SECURITY_KEY_VALUE"

        //parameter
        const val Name = "name"
        const val Email = "email"
        const val PhoneNumber = "phone_number"
        const val Password = "password"
        const val CountryCode = "country_code"
        const val Age = "age"
        const val Country = "country"

        /**
         * The social login type flags are strings: "0" marks Google and "1" marks Facebook.
         */
        const val FOR_GOOGLE_TYPE = "0"
        const val FOR_FACEBOOK_TYPE = "1"

        //UserType
        const val TYPE_USER = 0
        /**
         * The user type values skip 1: TYPE_USER is 0 and TYPE_FRIEND is 2.
         */
        const val TYPE_FRIEND = 2

        /**
         * These hold key names rather than the data itself, and like the status codes they are
         * non-const val.
         */
        val authKey = "authkey"
        val userData = "userData"
        val IsBusinessProfileAdded = "isBusinessAdded"
    }
}
