/*
 * Parsed error payload carrying an optional message from the server.
 */
package app.prostationary.android.network.response

data class ErrorBody(val message: String?)
