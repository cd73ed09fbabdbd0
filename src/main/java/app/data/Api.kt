/*
 * Declares the REST endpoints as a Retrofit interface returning RxJava Singles and builds one Api
 * for the app. ApiClient.get creates the client with Gson bodies and the RxJava 2 call adapter on
 * first use, then returns that same instance. Write calls send a map body and all answer with the
 * small Message object.
 */
package app.data

import android.content.Context
import co.april2019.slep.R
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse
import co.classplus.app.data.model.grow.videos.VideoTemplates
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Keeps Kotlin from emitting wildcard types such as Map<String, ?> in the Java signatures, which
 * Retrofit refuses in parameter types.
 */
@JvmSuppressWildcards
interface Api {
    @GET("posters/tags")
    fun posterTags(): Single<PosterFilterTagsResponseModel>

    /**
     * offset and limit page the results; the caller chooses the page size.
     */
    @GET("posters")
    fun posters(@Query("tagId") tagId: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<PostersModel>

    @GET("videos/filters")
    fun videoFilters(@Query("userId") userId: Int): Single<VideoCollateralFiltersResponse>

    @GET("videos/templates")
    fun videoTemplates(@Query("category") category: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<VideoTemplates>

    @GET("videos/mine")
    fun myVideos(@Query("userId") userId: Int): Single<VideoTemplates>

    /** Free study material without batchCode, a batch's with it; folders first, then videos. */
    @GET("resources")
    fun resources(
        @Query("batchCode") batchCode: String?, @Query("parentFolderId") parentFolderId: Int,
        @Query("search") search: String?, @Query("sortBy") sortBy: String, @Query("sortOrder") sortOrder: String,
        @Query("tagIds") tagIds: String?, @Query("offset") offset: Int, @Query("limit") limit: Int
    ): Single<FreeResourceV2ApiModel>

    @GET("batches/{code}/tags")
    fun batchTags(@Path("code") batchCode: String): Single<ArrayList<NameId>>

    /** Creates a folder, or edits the one whose "id" the body holds. */
    @POST("folders")
    fun saveFolder(@Body body: Map<String, Any?>): Single<Message>

    /**
     * Like saveFolder, this takes a free-form map that Gson serializes as the JSON body.
     */
    @POST("videos")
    fun addVideo(@Body body: Map<String, Any?>): Single<Message>

    @PUT("videos/{id}/title")
    fun rename(@Path("id") id: Int, @Query("batchCode") batchCode: String?, @Body body: Map<String, Any?>): Single<Message>

    @PUT("videos/{id}/hidden")
    fun setHidden(@Path("id") id: Int, @Body body: Map<String, Any?>): Single<Message>

    @DELETE("videos/{id}")
    fun deleteVideo(@Path("id") id: Int): Single<Message>

    /**
     * withContents is sent in the query as true or false.
     */
    @DELETE("folders/{id}")
    fun deleteFolder(@Path("id") id: Int, @Query("withContents") withContents: Boolean): Single<Message>

    /**
     * Gson fills whichever fields the reply holds; absent ones stay null, or 0 for isHidden.
     */
    class Message {
        var message: String? = null
        var title: String? = null
        var isHidden: Int = 0
    }
}

/**
 * Retrofit requires the base URL to end with "/", and relative paths such as "posters" resolve
 * against it.
 */
object ApiClient {
    /**
     * Cached after the first get, so later changes to the resource or the property have no effect.
     */
    private var api: Api? = null

    /** The base URL is the base_url resource, or the app.base_url system property when set. */
    fun get(context: Context): Api = api ?: Retrofit.Builder()
        .baseUrl(System.getProperty("app.base_url") ?: context.getString(R.string.base_url))
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(Api::class.java).also { api = it }
}
