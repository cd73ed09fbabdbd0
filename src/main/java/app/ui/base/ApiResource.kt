/*
 * Wraps each API call's state as LOADING, SUCCESS with data, or ERROR with an ApiError, for
 * LiveData observers. The load extension starts a Single, posts each state and returns the
 * Disposable so callers can cancel; after cancelling, no SUCCESS or ERROR follows. ApiError.from
 * turns any failure into a message, preferring the server's JSON.
 */
package app.ui.base

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

enum class ResourceStatus { LOADING, SUCCESS, ERROR }

class ApiResource<out T>(val status: ResourceStatus, val data: T?, val error: Any?) {
    companion object {
        fun <T> loading(): ApiResource<T> = ApiResource(ResourceStatus.LOADING, null, null)
        fun <T> success(data: T?): ApiResource<T> = ApiResource(ResourceStatus.SUCCESS, data, null)
        fun <T> error(error: Throwable): ApiResource<T> = ApiResource(ResourceStatus.ERROR, null, ApiError.from(error))
    }
}

/** Posts LOADING, runs the call on Schedulers.io(), then posts SUCCESS with its result or ERROR. */
fun <T : Any> MutableLiveData<ApiResource<T>>.load(call: Single<T>): Disposable {
    // postValue works from any thread. If SUCCESS is posted before the main thread runs, LiveData
    // delivers only the last value and LOADING is skipped.
    postValue(ApiResource.loading())
    // Results arrive on the io thread, and postValue hands them to the main thread.
    return call.subscribeOn(Schedulers.io()).subscribe({ postValue(ApiResource.success(it)) }, { postValue(ApiResource.error(it)) })
}

class RetrofitException(private val serverMessage: String?, cause: Throwable) : Exception(serverMessage, cause) {
    fun msg(): String? = serverMessage
}

class ErrorDetails(val message: String?)

/** A failed call: the server's "message" from an error body, else the failure's own message. */
class ApiError(val retrofitException: RetrofitException?) {
    val details: ErrorDetails? = retrofitException?.let { ErrorDetails(it.msg()) }

    companion object {
        fun from(t: Throwable): ApiError {
            // Reading errorBody consumes it, so this is its only read. Failures that are not HTTP
            // errors, such as network errors, give null here.
            val body = (t as? HttpException)?.response()?.errorBody()?.string()
            val message = body?.let {
                // For example, a body of {"message":"Not found"} gives "Not found". A body that is
                // not a JSON object, or has no usable message, falls back to t.message.
                runCatching { JsonParser().parse(it).asJsonObject.get("message")?.asString }.getOrNull()
            } ?: t.message
            return ApiError(RetrofitException(message, t))
        }
    }
}
