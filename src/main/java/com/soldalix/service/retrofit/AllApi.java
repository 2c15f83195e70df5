/*
 * Declares the backend routes as Retrofit methods, and RetrofitUtils builds the implementation
 * from this interface. A method's return type decides how it runs. A Call runs only when execute
 * or enqueue is invoked, and an Observable runs when subscribed. A Response wrapper hands back the
 * status and headers instead of failing on a non-2xx code. Methods with @Url take a full address
 * that replaces the base one. @Body RequestBody methods send bodies the caller has already built,
 * as ProductInfoAPI and SearchApi do with their JSON strings.
 */
package com.soldalix.service.retrofit;

import com.soldalix.bean.Campaign;
import com.soldalix.bean.Content;
import com.soldalix.bean.Interest;
import com.soldalix.bean.StripeCard;
import com.soldalix.model.Category;
import com.soldalix.model.CreateCheckoutResponse;
import com.soldalix.model.ShippingRateResult;
import com.soldalix.model.ShippingRatesRequest;
import com.soldalix.model.SignupRequest;
import com.soldalix.model.StripeResponse;
import com.soldalix.service.res.AddCollectionApiRes;
import com.soldalix.service.res.AddressRes;
import com.soldalix.service.res.CampaignRes;
import com.soldalix.service.res.CartRes;
import com.soldalix.service.res.CollectionApiRes;
import com.soldalix.service.res.CommentRes;
import com.soldalix.service.res.CommonRes;
import com.soldalix.service.res.EditProfileRes;
import com.soldalix.service.res.FeaturedTabApiRes;
import com.soldalix.service.res.FollowUserRes;
import com.soldalix.service.res.MyProfileRes;
import com.soldalix.service.res.RegisterUserResponse;
import com.soldalix.service.res.SearchRes;
import com.soldalix.service.res.SearchUserRes;
import com.soldalix.service.res.ShopifyRes;
import com.soldalix.service.res.StripeRes;
import com.soldalix.service.res.WishlistRes;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.res.ZalleliaRes;
import com.soldalix.service.retrofitRes.OrderListRes;
import com.soldalix.service.retrofitRes.ProductRes;
import com.soldalix.service.retrofitRes.ProfileImageRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.service.retrofitRes.ZalleliaNodeRes;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's routes; "noauth/" routes are called through the client without the user id.
 */
public interface AllApi {

    // Users and sign-in

    @POST("noauth/user/login")
    Call<RegisterUserResponse> login(@Header("Authorization") String basicAuth);

    /**
     * The credentials go in the Authorization header with no body, like login, but this returns an
     * Observable, not a Call.
     */
    @POST("noauth/user/fblogin")
    Observable<RegisterUserResponse> fbLogin(@Header("Authorization") String basicAuth);

    /**
     * The caller builds the whole body. Unlike login and signUp, this is an Observable, so it
     * starts on subscribe, not on execute.
     */
    @POST("noauth/user/social")
    Observable<RegisterUserResponse> addUser(@Body RequestBody body);

    /**
     * The converter serializes SignupRequest's fields, so that object's field names become the
     * JSON keys.
     */
    @POST("noauth/user/signup")
    Call<RegisterUserResponse> signUp(@Body SignupRequest signupRequest);

    @POST("noauth/user/forgotpassword")
    Observable<RegisterUserResponse> forgotPassword(@Body RequestBody body);

    @POST
    Observable<RegisterUserResponse> forgotPasswordSave(@Url String url, @Body RequestBody body);

    /**
     * Wrapped in Response, so a non-2xx status arrives in onNext with its code and does not end
     * the stream with an error.
     */
    @GET("user/checkusername/{username}")
    Observable<Response<EditProfileRes>> checkUsername(@Path("username") String username);

    /**
     * Same route as checkUsername, as a Call for synchronous or enqueued use. Without a Response
     * wrapper, a non-2xx reply has a null body.
     */
    @GET("user/checkusername/{username}")
    Call<EditProfileRes> checkUsernameCall(@Path("username") String username);

    @POST("user/username")
    Observable<RetrofitResponse> addUsername(@Body RequestBody body);

    @POST("user/nameprofile")
    Observable<RetrofitResponse> addNameProfile(@Body RequestBody body);

    @Multipart
    @POST("user/profileimage")
    Observable<ProfileImageRes> uploadProfileImage(@Part MultipartBody.Part image);

    /**
     * A Call, so nothing is sent until the caller executes or enqueues it.
     */
    @POST("user/device")
    Call<RetrofitResponse> updateDevice(@Body RequestBody body);

    @POST("user/facebook")
    Observable<RetrofitResponse> updateFacebookToken(@Body RequestBody body);

    @POST("user/instagram")
    Observable<RetrofitResponse> updateInstaToken(@Body RequestBody body);

    @POST("user/customer")
    Observable<RetrofitResponse> addCustomerID(@Body RequestBody body);

    @GET("user/profile/{userId}")
    Observable<MyProfileRes> getUserProfile(@Path("userId") String userId);

    /**
     * The page is passed as a string and sent as the page query parameter. A null page leaves the
     * parameter out.
     */
    @GET("user/trends")
    Observable<FeaturedTabApiRes> getUserTrends(@Query("page") String page);

    /**
     * encoded = true sends q exactly as given, so the caller must percent-encode it. A raw space
     * or & would break the query.
     */
    @GET("user/search")
    Observable<SearchUserRes> searchPeople(@Query(value = "q", encoded = true) String query, @Query("page") String page);

    @POST("user/follow")
    Observable<RetrofitResponse> followUser(@Body RequestBody body);

    @POST("user/unfollow")
    Observable<RetrofitResponse> unfollowUser(@Body RequestBody body);

    @GET("user/followers")
    Observable<FollowUserRes> getFollowers(@Query("page") String page);

    @GET("user/following")
    Observable<FollowUserRes> getUserFollowing(@Query("page") String page);

    // Interests and categories

    @GET("interest")
    Observable<List<Interest>> getInterest();

    @POST("user/interest")
    Observable<RetrofitResponse> updateInterest(@Body RequestBody body);

    /**
     * Returns a bare list, so the reply must be a top-level JSON array for the converter to map
     * it.
     */
    @GET("category")
    Call<List<Category>> getCategories();

    // Posts

    @GET("zallelia/list")
    Observable<ZalleliaFeedRes> getZalleliaList(@Query("page") String page);

    /**
     * The only post-list route wrapped in Response, so its caller checks isSuccessful and body
     * itself.
     */
    @GET("zallelia/trends")
    Observable<Response<ZalleliaFeedRes>> getZalleliaTrends(@Query("page") String page);

    @GET("zallelia/detail/{id}")
    Observable<ZalleliaFeedRes> getZalleliaDetail(@Path("id") String zalleliaId);

    @GET("zallelia/user/{userId}")
    Observable<ZalleliaFeedRes> getUserZallelia(@Path("userId") String userId, @Query("page") String page);

    /**
     * Same route as the next two methods; this one is an Observable with category and page only.
     */
    @GET("zallelia/category")
    Observable<ZalleliaFeedRes> searchZalleliaByCategory(@Query("category") String category, @Query("page") String page);

    /**
     * Call form of searchZalleliaByCategory with the same two query parameters.
     */
    @GET("zallelia/category")
    Call<ZalleliaFeedRes> searchZalleliaByCategoryCall(@Query("category") String category, @Query("page") String page);

    /**
     * The tag string goes in the category parameter. byTag is always sent, as tag=true or
     * tag=false, because a primitive boolean can't be null.
     */
    @GET("zallelia/category")
    Call<ZalleliaFeedRes> searchZalleliaByTag(@Query("category") String tag, @Query("page") String page, @Query("tag") boolean byTag);

    /**
     * description is a named RequestBody part beside the unnamed image part, so it is sent as a
     * form field and not as text in the query.
     */
    @Multipart
    @POST("zallelia/add")
    Observable<ZalleliaNodeRes> addZallelia(@Part MultipartBody.Part image, @Part("description") RequestBody description);

    @POST("zallelia/description")
    Observable<CommonRes> editDescription(@Body RequestBody body);

    @POST("zallelia/tag")
    Observable<RetrofitResponse> createTag(@Body RequestBody body);

    @POST("zallelia/delete")
    Observable<RetrofitResponse> deleteZallelia(@Body RequestBody body);

    /**
     * Same route as deleteZallelia, as a Call.
     */
    @POST("zallelia/delete")
    Call<RetrofitResponse> deleteZalleliaCall(@Body RequestBody body);

    /**
     * Like and unlike both reply with ZalleliaRes, which exposes only a comment list.
     */
    @POST("zallelia/like")
    Observable<ZalleliaRes> likeZallelia(@Body RequestBody body);

    @POST("zallelia/unlike")
    Observable<ZalleliaRes> deleteZalleliaLike(@Body RequestBody body);

    @GET("zallelia/comments/{id}")
    Observable<ZalleliaRes> getZalleliaComments(@Path("id") String zalleliaId, @Query("page") String page);

    /**
     * Replies with CommentRes, unlike the comment list route, which replies with ZalleliaRes.
     */
    @POST("zallelia/comment")
    Observable<CommentRes> addZalleliaComment(@Body RequestBody body);

    @POST("zallelia/comment/delete")
    Observable<RetrofitResponse> deleteZalleliaComment(@Body RequestBody body);

    // Collections

    @GET("collection/user/{userId}")
    Observable<CollectionApiRes> getCollectionList(@Path("userId") String userId, @Query("page") String page);

    /**
     * Call form of getCollectionList. CollectionApiRes.getCollections returns null when the list
     * is missing, so check it before use.
     */
    @GET("collection/user/{userId}")
    Call<CollectionApiRes> getCollectionListCall(@Path("userId") String userId, @Query("page") String page);

    @POST("collection/add")
    Observable<AddCollectionApiRes> addCollection(@Body RequestBody body);

    /**
     * The collection id goes in the path; everything else goes in the caller-built body.
     */
    @POST("collection/rename/{id}")
    Observable<RetrofitResponse> renameCollection(@Path("id") String collectionId, @Body RequestBody body);

    @POST("collection/delete")
    Observable<RetrofitResponse> deleteCollection(@Body RequestBody body);

    /**
     * The collection id goes in the path, the product data in the body. The reply is a ProductRes,
     * not the plain RetrofitResponse that the delete route gets.
     */
    @POST("collection/product/{id}")
    Observable<ProductRes> addProductCollection(@Path("id") String collectionId, @Body RequestBody body);

    @POST("collection/product/delete/{id}")
    Observable<RetrofitResponse> deleteProductCollection(@Path("id") String collectionId, @Body RequestBody body);

    // Products, wishlist ("cart")

    @POST
    Observable<SearchRes> searchProduct(@Url String url, @Body RequestBody body);

    @GET("cart")
    Observable<CartRes> getCartList(@Query("page") String page);

    /**
     * Adding replies with WishlistRes while removing replies with CartRes, so the two results are
     * read differently.
     */
    @POST("cart/add")
    Observable<WishlistRes> addProductToCart(@Body RequestBody body);

    @POST("cart/remove")
    Observable<CartRes> removeFromCart(@Body RequestBody body);

    // Addresses

    @GET("address")
    Observable<AddressRes> getAddressList();

    /**
     * Returns AddressRes, the same type as the list route, so its reply is read the same way.
     */
    @POST("address/add")
    Observable<AddressRes> addAddress(@Body RequestBody body);

    @POST("address/remove")
    Observable<RetrofitResponse> removeAddress(@Body RequestBody body);

    @POST("address/main")
    Observable<RetrofitResponse> updateMain(@Body RequestBody body);

    // Cards (Stripe)

    @POST("v1/customers")
    Call<StripeResponse> createCustomer();

    /**
     * The customer id goes in the path; StripeRes.getData holds the returned cards.
     */
    @GET("v1/customers/{id}/sources")
    Call<StripeRes> getCardList(@Path("id") String customerID);

    @FormUrlEncoded
    @POST
    Observable<StripeRes> createCard(@Url String url, @Field("card[number]") String number, @Field("card[exp_month]") String expMonth,
                                     @Field("card[exp_year]") String expYear, @Field("card[cvc]") String cvc, @Field("card[name]") String name);

    /**
     * Sends a single source field; the reply is parsed straight into a StripeCard.
     */
    @FormUrlEncoded
    @POST
    Observable<StripeCard> saveCard(@Url String url, @Field("source") String tokenId);

    // Checkout (Shopify, fronted by the backend)

    @POST("checkout/create")
    Call<CreateCheckoutResponse> createCheckout(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * Here the body is a ShippingRatesRequest that the converter serializes, not a prebuilt
     * RequestBody as in the other checkout methods.
     */
    @POST("checkout/shippingrates")
    Call<ShippingRateResult> getShippingRates(@Header("Authorization") String token, @Body ShippingRatesRequest request);

    /**
     * Like each checkout method, this takes its Authorization header value as an argument, so the
     * caller must pass the token each time.
     */
    @POST("checkout/update")
    Call<ShopifyRes> updateCheckout(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * A Call like the other checkout methods, so the payment is sent only when executed or
     * enqueued.
     */
    @POST("checkout/payment")
    Call<ShopifyRes> createPayment(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * An Observable with no parameters, unlike the checkout Calls above it.
     */
    @GET("user/orders")
    Observable<OrderListRes> getOrders();

    // Campaigns

    @GET("campaign")
    Call<List<Campaign>> getCampaigns(@Query("page") int page);

    @GET("campaign/detail/{id}")
    Observable<CampaignRes> getCampaignDetail(@Path("id") String campaignID);

    @POST("campaign/apply")
    Observable<RetrofitResponse> applyCampaign(@Body RequestBody body);

    /**
     * Two path segments, campaign id then user id, filled in parameter order.
     */
    @GET("campaign/content/{id}/{userId}")
    Observable<CampaignRes> getCampaignContent(@Path("id") String campaignID, @Path("userId") String userID);

    /**
     * description goes in the query string, not a multipart part as in addZallelia. Retrofit
     * URL-encodes it, and long text makes the address longer.
     */
    @Multipart
    @POST("campaign/content/{id}")
    Observable<Content> addCampaignContent(@Part MultipartBody.Part image, @Path("id") String campaignID, @Query("description") String description);

    @POST("campaign/content/remove")
    Observable<RetrofitResponse> removeCampaignContent(@Body RequestBody body);
}
