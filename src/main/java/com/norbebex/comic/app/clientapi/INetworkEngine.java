/*
 * Declares the app's REST API as a Retrofit 1 interface that NetworkEngine turns into a working
 * client. Each method issues one asynchronous HTTP call: @Query values go into the URL, @Field
 * values into a form-encoded body, and @Path values replace the matching placeholder in the path.
 * Results reach the Callback instead of being returned, so no method blocks its caller. Most calls
 * carry app_token, and the user-specific ones also send user_id with authentication_token.
 */
package com.norbebex.comic.app.clientapi;

import com.google.gson.JsonObject;
import com.norbebex.comic.app.model.Advertisement;
import com.norbebex.comic.app.model.Filters;
import com.norbebex.comic.app.model.Item;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface INetworkEngine {


    /**
     * Registers a device together with its access and messaging tokens; the server's reply is
     * handed over as a raw JsonObject.
     */
    @POST("/register_user")
    @FormUrlEncoded
    void createUser(
            @Field("app_token") String app_token,
            @Field("device") String device,
            @Field("platform") String platform,
            @Field("access_token") String access_token,
            @Field("firebase_token") String firebase_token,
            Callback<JsonObject> callback);

    /**
     * order_mode is sent as text, and the JSON array in the response is converted into
     * Advertisement objects.
     */
    @GET("/advertisements")
    void getAdvertisements(
            @Query("app_token") String app_token,
            @Query("order_mode") String order_mode,
            retrofit.Callback<List<Advertisement>> callback);

    /**
     * Fetches the filter choices for one content_type; the ids in them are the kind of values
     * getItems takes as category, artist, genre and character filters.
     */
    @GET("/filters")
    void getFilters(
            @Query("app_token") String app_token,
            @Query("content_type") String content_type,
            retrofit.Callback<Filters> callback);


    /**
     * Every filter and paging value is a String, so numbers must be converted by the caller;
     * Retrofit 1 leaves out null query values, so passing null drops that filter from the URL.
     */
    @GET("/items")
    void getItems(
            @Query("app_token") String app_token,
            @Query("content_type") String content_type,
            @Query("category_id") String category_id,
            @Query("artist_id") String artist_id,
            @Query("genre_id") String genre_id,
            @Query("character_id") String character_id,
            @Query("page") String page,
            @Query("per_page") String per_page,
            @Query("order_mode") String order_mode,
            @Query("highlighted") String highlighted,
            @Query("premium_type") String premium_type,
            retrofit.Callback<List<Item>> callback);

    /**
     * Sends only the messaging token for an existing device, unlike createUser, which also sends
     * platform and access_token.
     */
    @FormUrlEncoded
    @POST("/register_firebase_token_android")
    void postRegisterNotification(
            @Field("app_token") String app_token,
            @Field("device") String device,
            @Field("firebase_token") String firebase_token,
            Callback<JsonObject> callback);

    /**
     * user_id is an int and is written into the query as decimal text, for example 42 becomes
     * user_id=42.
     */
    @GET("/items/get_feed")
    void getFeeds(
            @Query("app_token") String app_token,
            @Query("user_id") int user_id,
            @Query("authentication_token") String authentication_token,
            retrofit.Callback<List<Item>> callback);

    /**
     * Reports a watched ad by its unit id so the server can raise the user's balance; the updated
     * values come back in the JsonObject.
     */
    @FormUrlEncoded
    @POST("/increase_points")
    void increaseDiamonds(
            @Field("app_token") String app_token,
            @Field("user_id") int user_id,
            @Field("authentication_token") String authentication_token,
            @Field("ads_unit_id") String ads_unit_id,
            Callback<JsonObject> callback);


    /**
     * The Boolean fields are boxed, so a null is left out of the form body instead of being sent
     * as false.
     */
    @FormUrlEncoded
    @POST("/users")
    void postNewUser(
            @Field("app_token") String app_token,
            @Field("code") String code,
            @Field("device") String device,
            @Field("platform") String platform,
            @Field("name") String name,
            @Field("city") String city,
            @Field("township") String township,
            @Field("phone") String phone,
            @Field("dob") String dob,
            @Field("country") String country,
            @Field("email") String email,
            @Field("username") String username,
            @Field("password") String password,
            @Field("facebook_register") Boolean facebook_register,
            @Field("facebook_id") String facebook_id,
            @Field("is_premium") Boolean is_premium,
            @Field("authentication_token") String authentication_token,
            @Field("gender") String gender,
            Callback<JsonObject> callback);

    /**
     * The id fills the {user_id} segment, so user 7 is requested as /users/7 with the tokens in
     * the query string.
     */
    @GET("/users/{user_id}")
    void getUser(
            @Path("user_id") int user_id,
            @Query("app_token") String app_token,
            @Query("authentication_token") String authentication_token,
            Callback<JsonObject> callback);

    /**
     * Uses POST on the user's own path to edit the profile; state is sent here where postNewUser
     * sends township.
     */
    @FormUrlEncoded
    @POST("/users/{id}")
    void postEditUser(
            @Path("id") int id,
            @Field("app_token") String app_token,
            @Field("authentication_token") String authentication_token,
            @Field("name") String name,
            @Field("dob") String dob,
            @Field("city") String city,
            @Field("state") String state,
            @Field("country") String country,
            @Field("phone") String phone,
            @Field("email") String email,
            @Field("username") String username,
            @Field("gender") String gender,
            Callback<JsonObject> callback);

    /**
     * promo_with_subscription is a primitive boolean, so it is always sent as true or false.
     */
    @FormUrlEncoded
    @POST("/redeem")
    void redeemPromoCode(
            @Field("app_token") String app_token,
            @Field("device") String device,
            @Field("authentication_token") String authentication_token,
            @Field("user_id") int user_id,
            @Field("promo_code") String promo_code,
            @Field("promo_with_subscription") boolean promo_with_subscription,
            Callback<JsonObject> callback);

    /**
     * Asks the server for an item's downloadable content; the item id goes in the path and the
     * requesting user and device go in the form body.
     */
    @FormUrlEncoded
    @POST("/items/{id}/download_content")
    void downloadContentItems(
            @Path("id") int id,
            @Field("app_token") String app_token,
            @Field("device") String device,
            @Field("platform") String platform,
            @Field("user_id") int user_id,
            @Field("authentication_token") String authentication_token,
            Callback<JsonObject> callback);
}
