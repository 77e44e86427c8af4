package base

import android.util.Log

import app.prostationary.android.network.Resource
import app.prostationary.android.network.response.ErrorBody

import com.google.gson.Gson

import io.sentry.android.core.SentryLogcatAdapter

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

import retrofit2.HttpException

/**
 * Executes an API call and wraps its result or error into a [Resource].
 *
 * This function is a generic wrapper for API calls. It:
 * - Returns [Resource.Success] if the call succeeds.
 * - Returns [Resource.Failure] with network error info if a timeout occurs.
 * - Returns [Resource.Failure] with parsed error body if an HTTP error occurs.
 * - Returns generic [Resource.Failure] for any other exceptions.
 *
 * Exceptions are logged using [SentryLogcatAdapter] and the Android logcat.
 *
 * @param apiCall A suspending lambda that performs the API call and returns [T].
 * @return [Resource.Success] containing the API result,
 *         [Resource.Failure] with network/API error info on failure, or
 *         generic [Resource.Failure] on other exceptions.
 */
suspend fun <T> ResourceCallWrapper(apiCall: suspend () -> T): Resource<T> {
    // Every Throwable from apiCall but a cancellation becomes a Failure.
    return try {
        Resource.Success(apiCall())
    }
    catch (t: Throwable) {
        if (t is CancellationException) throw t
        t.printStackTrace()
        // Logs only the cause's stack trace; the full trace is printed above.
        Log.d("Some tag", Log.getStackTraceString(t.cause))
        when (t) {
            is HttpException -> {
                // A missing response or error body fails the !! checks, and an unparsable body
                // fails Gson. Both fall to the catch, which drops the HTTP code.
                try {
                    // false marks an HTTP error rather than a network failure, alongside the
                    // status code and the parsed error body.
                    Resource.Failure(
                        false,
                        t.code(),
                        Gson().fromJson(t.response()!!.errorBody()!!.charStream(), ErrorBody::class.java)
                    )
                } catch (e: Exception) {
                    SentryLogcatAdapter.e("----->", t.toString())
                    Resource.Failure(false, null, null)
                }
            }
            is SocketTimeoutException -> {
                // true flags the timeout as a network failure; there is no code or body.
                Resource.Failure(true, null, null)
            }
            else -> {
                SentryLogcatAdapter.e("BaseRepository------>", t.toString())
                Resource.Failure(false, null, null)
            }
        }
    }
}
