package repository

/**
 * This calls language with no argument, unlike createOrder, which passes lang.
 */
suspend inline fun DefaultErrorRepository.asyncDashboard(token: String) =
    api.getAsyncDashboard(token, language())
