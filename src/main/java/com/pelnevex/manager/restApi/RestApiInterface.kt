/*
 * Declares the app server's HTTP endpoints as a Retrofit service interface, where each method maps
 * to one request and returns an RxJava Observable of a typed response object. Retrofit generates
 * the implementation, and callers subscribe to the returned Observable to run the request and
 * receive the converted body. Every annotation holds a full URL, so these requests go to that host
 * whatever base URL the Retrofit instance was built with. Parameterless reads use GET, most writes
 * send a HashMap as form fields, and the sign-up and profile calls send multipart parts so an
 * image file can travel with text fields.
 */
package com.pelnevex.manager.restApi

import com.pelnevex.pojo.AcceptConnectionRequestResponse
import com.pelnevex.pojo.AddCardResponse
import com.pelnevex.pojo.AddTraitResponse
import com.pelnevex.pojo.AddTraitReviewResponse
import com.pelnevex.pojo.AuthenticationResponse
import com.pelnevex.pojo.ChangePasswordResponse
import com.pelnevex.pojo.CheckTraitExistenceResponse
import com.pelnevex.pojo.ConnectionDetailsResponse
import com.pelnevex.pojo.CreateCustomTraitResponse
import com.pelnevex.pojo.DeleteCardResponse
import com.pelnevex.pojo.DeleteTraitResponse
import com.pelnevex.pojo.EditCardResponse
import com.pelnevex.pojo.EditProfileResponse
import com.pelnevex.pojo.EditTraitResponse
import com.pelnevex.pojo.FaqListResponse
import com.pelnevex.pojo.ForgotPasswordResponse
import com.pelnevex.pojo.GetAllConnectionsListResponse
import com.pelnevex.pojo.GetCMSDetailsResponse
import com.pelnevex.pojo.GetCardListResponse
import com.pelnevex.pojo.GetConnectionRequestsListResponse
import com.pelnevex.pojo.GetFreeTraitsListResponse
import com.pelnevex.pojo.GetMyConnectionsListResponse
import com.pelnevex.pojo.GetMyTraitsListResponse
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.pojo.GetProfileResponse
import com.pelnevex.pojo.HomeListResponse
import com.pelnevex.pojo.LogoutResponse
import com.pelnevex.pojo.NotificationListResponse
import com.pelnevex.pojo.NotificationOnOffResponse
import com.pelnevex.pojo.PaymentHistoryListResponse
import com.pelnevex.pojo.PaypalAPIResponse
import com.pelnevex.pojo.RejectConnectionRequestResponse
import com.pelnevex.pojo.RemoveConnectionResponse
import com.pelnevex.pojo.RemoveNotificationResponse
import com.pelnevex.pojo.ReportConnectionResponse
import com.pelnevex.pojo.SendConnectionRequestResponse
import com.pelnevex.pojo.SetDefaultCardResponse
import com.pelnevex.pojo.SocialLoginResponse

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * No method takes a header or token parameter, so any session or user identity must travel in the
 * map contents or be added by the HTTP client that Retrofit is built with.
 */
interface RestApiInterface {
    /**
     * Methods without arguments build the same request on every call; the declared response type
     * picks which class the converter produces from the body.
     */
    @GET("https://203.0.113.10/tru_traits/apis/get_faq_list")
    fun getFAQList(): Observable<FaqListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/get_cards_list")
    fun getCardList(): Observable<GetCardListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/notifications_list")
    fun notificationsList(): Observable<NotificationListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/get_connection_requests")
    fun getConnectionRequests(): Observable<GetConnectionRequestsListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/payment_history")
    fun paymentHistory(): Observable<PaymentHistoryListResponse>


    @GET("https://203.0.113.10/tru_traits/apis/get_traits")
    fun getFreeTraitsList(): Observable<GetFreeTraitsListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/get_my_traits")
    fun getMyTraits(): Observable<GetMyTraitsListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/get_my_trait_posts")
    fun getMyTraitPosts(): Observable<GetMyTraitsPostListResponse>

    /**
     * This GET overload and the POST one below share the home path, so a caller chooses the verb
     * by whether it passes a map.
     */
    @GET("https://203.0.113.10/tru_traits/apis/home")
    fun getHomeTraits(): Observable<HomeListResponse>

    /**
     * Same response type as the GET variant, so callers can handle both results with one code
     * path.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/home")
    fun getHomeTraits(@FieldMap map: HashMap<String, String>): Observable<HomeListResponse>

    @GET("https://203.0.113.10/tru_traits/apis/connections")
    fun getMyConnections(): Observable<GetMyConnectionsListResponse>

    /**
     * With FieldMap each entry becomes one URL-encoded form field, so {"k" to "v", "n" to "1"} is
     * sent as k=v&n=1, in the HashMap's unspecified iteration order. Retrofit throws
     * IllegalArgumentException for a null key or null value, and an empty map sends an empty form
     * body.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/all_connections")
    fun getAllConnections(@FieldMap map: HashMap<String, String>): Observable<GetAllConnectionsListResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/login")
    fun login(@FieldMap map: HashMap<String, String>): Observable<AuthenticationResponse>

    /**
     * Each PartMap entry becomes a form-data part named by its key, with the RequestBody as
     * content. The image Part carries no name in the annotation because a MultipartBody.Part holds
     * its own name and filename, usually set with MultipartBody.Part.createFormData. The image is
     * non-null, so a sign-up without a file cannot use this method.
     */
    @Multipart
    @POST("https://203.0.113.10/tru_traits/apis/signup")
    fun signUp(@PartMap map: HashMap<String, RequestBody>,
               @Part image: MultipartBody.Part): Observable<AuthenticationResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/socail_login")
    fun socialLogin(@FieldMap map: HashMap<String, String>): Observable<SocialLoginResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/forgot_password")
    fun forgotPassword(@FieldMap map: HashMap<String, String>): Observable<ForgotPasswordResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/get_profile")
    fun getProfile(@FieldMap map: HashMap<String, String>): Observable<GetProfileResponse>

    /**
     * Shares the edit_profile path with updateProfileWithoutImage; this one always sends the image
     * part alongside the text parts.
     */
    @Multipart
    @POST("https://203.0.113.10/tru_traits/apis/edit_profile")
    fun editProfile(@PartMap map: HashMap<String, RequestBody>,
                    @Part image: MultipartBody.Part): Observable<EditProfileResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/get_cms_deatils")
    fun getCmsDeatils(@FieldMap map: HashMap<String, String>): Observable<GetCMSDetailsResponse>

    /**
     * The card methods from here through setDefaultCard are independent POSTs. The server decides
     * which card each one affects from the submitted fields alone.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/add_card")
    fun addCard(@FieldMap map: HashMap<String, String>): Observable<AddCardResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/get_paypal_webview_link")
    fun getPaypalWebviewLink(@FieldMap map: HashMap<String, String>): Observable<PaypalAPIResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/delete_card")
    fun deleteCard(@FieldMap map: HashMap<String, String>): Observable<DeleteCardResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/edit_card")
    fun editCard(@FieldMap map: HashMap<String, String>): Observable<EditCardResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/set_default_card")
    fun setDefaultCard(@FieldMap map: HashMap<String, String>): Observable<SetDefaultCardResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/add_trait")
    fun addTrait(@FieldMap map: HashMap<String, String>): Observable<AddTraitResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/edit_trait")
    fun editTrait(@FieldMap map: HashMap<String, String>): Observable<EditTraitResponse>

    /**
     * The method name and the remove_push path differ, so match server requests by the path string
     * rather than the method name.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/remove_push")
    fun removeNotification(@FieldMap map: HashMap<String, String>): Observable<RemoveNotificationResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/delete_trait")
    fun deleteTrait(@FieldMap map: HashMap<String, String>): Observable<DeleteTraitResponse>

    /**
     * Logout is a bare GET, so the session it ends can only be identified by data the HTTP client
     * adds outside this signature.
     */
    @GET("https://203.0.113.10/tru_traits/apis/logout")
    fun getLogout(): Observable<LogoutResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/connection_details")
    fun connectionDetails(@FieldMap map: HashMap<String, String>): Observable<ConnectionDetailsResponse>

    /**
     * The connection calls below each send one form POST and return their own response type, so a
     * caller can tell results apart by type even when the payloads look alike.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/remove_from_connections")
    fun removeConnection(@FieldMap map: HashMap<String, String>): Observable<RemoveConnectionResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/report_connection")
    fun reportConnection(@FieldMap map: HashMap<String, String>): Observable<ReportConnectionResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/send_connection_request")
    fun sendConnectionRequest(@FieldMap map: HashMap<String, String>): Observable<SendConnectionRequestResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/change_password")
    fun changePassword(@FieldMap map: HashMap<String, String>): Observable<ChangePasswordResponse>

    /**
     * Accept and reject go to separate paths, and nothing here stops a caller from sending both
     * for one request.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/accept_connection_request")
    fun acceptConnectionRequest(@FieldMap map: HashMap<String, String>): Observable<AcceptConnectionRequestResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/reject_connection_request")
    fun rejectConnectionRequest(@FieldMap map: HashMap<String, String>): Observable<RejectConnectionRequestResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/trait_review")
    fun addTraitReview(@FieldMap map: HashMap<String, String>): Observable<AddTraitReviewResponse>

    /**
     * Notification switching uses the same FieldMap encoding, so the on or off value must be a
     * String entry in the map.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/notification_on_off")
    fun notificationOnOff(@FieldMap map: HashMap<String, String>): Observable<NotificationOnOffResponse>

    /**
     * Checking and creating a custom trait are two separate requests. Any check-then-create order
     * has to be enforced by the caller, because the interface does not link them.
     */
    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/create_custom_trait_check_exist")
    fun createCustomTraitCheckExist(@FieldMap map: HashMap<String, String>): Observable<CheckTraitExistenceResponse>

    @FormUrlEncoded
    @POST("https://203.0.113.10/tru_traits/apis/create_custom_trait")
    fun createCustomTrait(@FieldMap map: HashMap<String, String>): Observable<CreateCustomTraitResponse>

    /**
     * Same path as editProfile but with no image part, so text fields can change without sending a
     * file. OkHttp refuses to build a multipart body with no parts, so an empty map makes the
     * request fail with IllegalStateException instead of reaching the server.
     */
    @Multipart
    @POST("https://203.0.113.10/tru_traits/apis/edit_profile")
    fun updateProfileWithoutImage(@PartMap map: HashMap<String, RequestBody>): Observable<EditProfileResponse>
}
