/*
 * Declares the app's HTTP endpoints for Retrofit: each method ties one relative path and its
 * parameters to a request and returns a Call that does nothing until the caller runs it with
 * enqueue or execute. Every method except geocode yields the response body as a plain String that
 * the caller parses itself; the visit log screen, for one, passes it to AppUtils.parseRows and
 * checks for a FAILED row. Reads and most actions use GET query strings, file uploads use
 * multipart POST, and init, registMailAddress and succeed use form-encoded POST bodies.
 */
package info.band.app;

import info.band.app.model.GeocodeResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

interface ApiService {

    // ユーザ
    @FormUrlEncoded
    @POST("users/init")
    Call<String> init(
            @Field("onetime_password") String oneTimePassword,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("language") String language,
            @Field("identification_id") String identificationId,
            @Field("version") String version,
            @Field("user_agent") String userAgent,
            @Field("android_advertising_id") String androidAdvertisingId);

    // ユーザー登録
    @GET("users/regist")
    Call<String> regist(
            @Query("id") String id,
            @Query("nick_name") String nickName,
            @Query("address") String address,
            @Query("country") String country,
            @Query("birth_day") String birthDay,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude);

    // プロフィール登録
    @Multipart
    @POST("users/registProfile")
    Call<String> registProfile(
            @Part("id") RequestBody id,
            @Part("self_introduction") RequestBody selfIntroduction,
            @Part("height") RequestBody height,
            @Part("prof1") RequestBody prof1,
            @Part("prof2") RequestBody prof2,
            @Part("prof3") RequestBody prof3,
            @Part("prof4") RequestBody prof4,
            @Part MultipartBody.Part image1,
            @Part MultipartBody.Part image2);

    // 一括プロフィール登録
    @Multipart
    @POST("users/registAllProfile")
    Call<String> registAllProfile(
            @Part("id") RequestBody id,
            @Part("nick_name") RequestBody nickName,
            @Part("address") RequestBody address,
            @Part("country") RequestBody country,
            @Part("birth_day") RequestBody birthDay,
            @Part("latitude") RequestBody latitude,
            @Part("longitude") RequestBody longitude,
            @Part("self_introduction") RequestBody selfIntroduction,
            @Part("height") RequestBody height,
            @Part("prof1") RequestBody prof1,
            @Part("prof2") RequestBody prof2,
            @Part("prof3") RequestBody prof3,
            @Part("prof4") RequestBody prof4,
            @Part("prof5") RequestBody prof5,
            @Part("avatar") RequestBody avatar,
            @Part MultipartBody.Part profile1,
            @Part MultipartBody.Part profile2);

    // 通知登録
    @GET("users/registNotification")
    Call<String> registNotification(
            @Query("id") String id,
            @Query("notification_id") String notificationId);

    // チェック
    @GET("homes/checkFunction")
    Call<String> checkFunction();

    // バージョン
    @GET("users/checkVersion")
    Call<String> checkVersion();

    // APP VERSION
    @GET("homes/android")
    Call<String> checkAppVersion(
            @Query("version") String version,
            @Query("app_cd") String appCd);

    // その他

    // USERステータス
    @GET("users/getLoginUserData")
    Call<String> getLoginUserData(
            @Query("id") String id,
            @Query("open_flag") int openFlag);

    /**
     * Sends the same id, target_user_id and type as getChatUserData below, plus a String board_id
     * that drops out of the query when null; target_user_id is an int here while id is a String.
     */
    @GET("users/getUserData")
    Call<String> getUserData(
            @Query("id") String id,
            @Query("target_user_id") int targetUserId,
            @Query("type") int type,
            @Query("board_id") String boardId);

    // チャット USERステータス
    @GET("users/getChatUserData")
    Call<String> getChatUserData(
            @Query("id") String id,
            @Query("target_user_id") int targetUserId,
            @Query("type") int type);

    // ユーザー設定登録
    @GET("users/registSettings")
    Call<String> registSettings(
            @Query("id") String id,
            @Query("coord") int coord,
            @Query("random") int random,
            @Query("navi") int navi,
            @Query("alert") int alert);

    // 位置情報登録
    @GET("users/registSettings")
    Call<String> registLocationSettings(
            @Query("id") String id,
            @Query("location") int location);

    // ユーザ場所チェック
    @GET("users/checkCity")
    Call<String> checkCity(
            @Query("address") String address);

    // 市区町村
    @GET("cities/getCities")
    Call<String> getCities(
            @Query("prefecture_cd") int prefectureCd);

    /**
     * All range and filter values are Strings, so a bound passed as null is left out of the URL,
     * whereas gold and order are ints and always present. It sends two coordinate pairs,
     * latitude/longitude and search_latitude/search_longitude, and has no offset, unlike
     * thumbnailSearch.
     */
    @GET("users/search")
    Call<String> search(
            @Query("id") String id,
            @Query("gold") int gold,
            @Query("order") int order,
            @Query("sex") String sex,
            @Query("min_age") String minAge,
            @Query("max_age") String maxAge,
            @Query("round") String round,
            @Query("min_height") String minHeight,
            @Query("max_height") String maxHeight,
            @Query("prof1") String prof1,
            @Query("prof2") String prof2,
            @Query("prof3") String prof3,
            @Query("prof4") String prof4,
            @Query("prof5") String prof5,
            @Query("attachment") String attachment,
            @Query("word") String word,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("search_latitude") String searchLatitude,
            @Query("search_longitude") String searchLongitude);

    /**
     * Takes the same filters as search but only the latitude/longitude pair, and adds an int
     * offset that is always part of the query, zero included.
     */
    @GET("users/thumbnailSearch")
    Call<String> thumbnailSearch(
            @Query("id") String id,
            @Query("gold") int gold,
            @Query("order") int order,
            @Query("sex") String sex,
            @Query("min_age") String minAge,
            @Query("max_age") String maxAge,
            @Query("round") String round,
            @Query("min_height") String minHeight,
            @Query("max_height") String maxHeight,
            @Query("prof1") String prof1,
            @Query("prof2") String prof2,
            @Query("prof3") String prof3,
            @Query("prof4") String prof4,
            @Query("prof5") String prof5,
            @Query("attachment") String attachment,
            @Query("word") String word,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("offset") int offset);

    /**
     * Narrower than the two searches above: an int user, one coordinate pair and an int offset,
     * with no filter parameters at all.
     */
    @GET("users/provisionalSearch")
    Call<String> provisionalSearch(
            @Query("id") String id,
            @Query("user") int user,
            @Query("latitude") String latitude,
            @Query("longitude") String longitude,
            @Query("offset") int offset);

    // プロフィール表示項目登録
    @GET("users/registProfileOpenCds")
    Call<String> registProfileOpenCds(
            @Query("id") String id,
            @Query("profile_open_cd") int profileOpenCd,
            @Query("nick_name") String nickName,
            @Query("area") String area,
            @Query("age") String age,
            @Query("height") String height,
            @Query("prof1") String prof1,
            @Query("prof2") String prof2,
            @Query("prof3") String prof3,
            @Query("prof4") String prof4,
            @Query("prof5") String prof5,
            @Query("picture") String picture,
            @Query("movie") String movie);

    // メッセージ
    @GET("messages/getAllMessages")
    Call<String> getAllMessages(
            @Query("id") String id,
            @Query("reload") int reload);

    // 未読件数
    @GET("messages/getSeparateUnreadCount")
    Call<String> getSeparateUnreadCount(
            @Query("id") String id);

    // チャット用
    @Multipart
    @POST("messages/sendMessage")
    Call<String> sendMessage(
            @Part("id") RequestBody id,
            @Part("user_id") RequestBody userId,
            @Part("type") RequestBody type,
            @Part("gold") RequestBody gold,
            @Part("board_id") RequestBody boardId,
            @Part("message") RequestBody message,
            @Part MultipartBody.Part attachmentFile,
            @Part MultipartBody.Part thumbnailFile);

    // 履歴取得
    @GET("messages/getMessage")
    Call<String> getMessage(
            @Query("id") String id,
            @Query("message_id") int messageId,
            @Query("type") int type,
            @Query("offset") int offset);

    // メッセージ件数
    @GET("messages/getThreadCounts")
    Call<String> getThreadCounts(
            @Query("id") String id,
            @Query("message_id") int messageId,
            @Query("type") int type);

    /**
     * Takes exactly the same id, message_id and type as getThreadCounts and deleteMessages; only
     * the path separates the three, so one message_id and type pair from the caller can feed all
     * of them.
     */
    @GET("messages/getMessageUserId")
    Call<String> getMessageUserId(
            @Query("id") String id,
            @Query("message_id") int messageId,
            @Query("type") int type);

    /**
     * Like getMessage it identifies the thread by message_id plus type, but sends no offset; the
     * outcome comes back only in the String body, which the caller has to inspect.
     */
    @GET("messages/deleteMessages")
    Call<String> deleteMessages(
            @Query("id") String id,
            @Query("message_id") int messageId,
            @Query("type") int type);

    // 足跡
    @GET("visitLogs/getVisitLogs")
    Call<String> getVisitLogs(
            @Query("id") String id);

    // お気に入り
    @GET("favorites/regist")
    Call<String> registFavorite(
        @Query("id") String id,
        @Query("target_user_id") int targetUserId);

    /**
     * Counterpart of registFavorite above, with the same id and int target_user_id on the
     * favorites/remove path.
     */
    @GET("favorites/remove")
    Call<String> removeFavorite(
        @Query("id") String id,
        @Query("target_user_id") int targetUserId);

    /**
     * Sends only the caller's id; the whole favorite list arrives as one unparsed String.
     */
    @GET("favorites/getFavorites")
    Call<String> getFavorites(
            @Query("id") String id
    );

    // ポイント
    @GET("points/getActionPoint")
    Call<String> getActionPointByType(@Query("id") String id, @Query("type") int type);

    /**
     * Shares points/getActionPoint with getActionPointByType; this overload adds target_user_id,
     * whereas the other leaves that key out of the URL entirely rather than sending zero.
     */
    @GET("points/getActionPoint")
    Call<String> getActionPoint(
        @Query("id") String id,
        @Query("type") int type,
        @Query("target_user_id") int targetUserId);

    // 警告
    @GET("users/sendWarning")
    Call<String> sendWarning(
            @Query("id") String id,
            @Query("target_user_id") int targetUserId
    );

    // ブロック
    @GET("users/userBlock")
    Call<String> blockUser(
            @Query("id") String id,
            @Query("target_user_id") int targetUserId
    );

    // 解約
    @GET("secessions/getOptions")
    Call<String> getSecessionOptions(
            @Query("id") String id
    );

    /**
     * reason is a primitive int, so it is always in the query and cannot be omitted by passing
     * null.
     */
    @GET("secessions/execute")
    Call<String> executeSecession(
            @Query("id") String id,
            @Query("reason") int reason);

    // 開放機能
    @GET("points/usePoint")
    Call<String> usePoint(
            @Query("id") String id,
            @Query("type") int type,
            @Query("gold") int gold,
            @Query("target_user_id") int targetUserId
    );

    /**
     * Sends the same gold and target_user_id as usePoint above, but no type, on
     * users/sendFreeUser.
     */
    @GET("users/sendFreeUser")
    Call<String> sendFreeUser(
            @Query("id") String id,
            @Query("gold") int gold,
            @Query("target_user_id") int targetUserId
    );

    // アクティベート
    @GET("users/activate")
    Call<String> activate(
        @Query("language") String language,
        @Query("country") String country,
        @Query("os_type") int osType,
        @Query("identification_id") String identificationId,
        @Query("user_agent") String userAgent,
        @Query("android_advertising_id") String androidAdvertisingId,
        @Query("latitude") String latitude,
        @Query("longitude") String longitude);

    // メールアドレス登録
    @FormUrlEncoded
    @POST("users/registMailAddress")
    Call<String> registMailAddress(
        @Field("id") String id,
        @Field("mail_address") String mailAddress,
        @Field("password") String password);

    /**
     * Posts the same three form fields as registMailAddress to users/succeed; form encoding keeps
     * the mail address and password in the request body instead of the URL.
     */
    @FormUrlEncoded
    @POST("users/succeed")
    Call<String> succeed(
        @Field("id") String id,
        @Field("mail_address") String mailAddress,
        @Field("password") String password
    );

    // 招待コード
    @GET("users/provisionalRegist")
    Call<String> provisionalRegist(
        @Query("id") String id,
        @Query("sex") int sex,
        @Query("identification_id") String identificationId,
        @Query("invitation_code") String invitationCode);

    // 記事
    @GET("articles/getHelpContents")
    Call<String> getHelpContents(
            @Query("id") String id
    );

    // コンタクト
    @GET("inquiries/sendInquiry")
    Call<String> sendInquiry(
            @Query("id") String id,
            @Query("content") String content
    );

    // お知らせ
    @GET("articles/checkInformations")
    Call<String> checkInformations(
            @Query("id") String id
    );

    /**
     * The only article call that sends no id, just language and an int type.
     */
    @GET("articles/unAuthGetArticle")
    Call<String> getUnauthArticle(
            @Query("language") String language,
            @Query("type") int type
    );

    /**
     * The only method here with a typed result, so the Retrofit instance needs a converter able to
     * build GeocodeResponse, or Retrofit refuses to build the call. Its path is relative like
     * every other, so it resolves against the same base URL; latlng is a single String, so the
     * caller must format both coordinates into one value, and the key travels in the query.
     */
    @GET("maps/api/geocode/json")
    Call<GeocodeResponse> geocode(
            @Query("key") String apiKey,
            @Query("latlng") String latlng,
            @Query("language") String language);

    // GOOGLE MARKET
    @GET("settlements/androidInAppBilling")
    Call<String> androidInAppBilling(
            @Query("id") String id,
            @Query("plan") String plan,
            @Query("order_id") String orderId,
            @Query("purchase_token") String purchaseToken
    );

}
