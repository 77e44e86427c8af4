package repository

/**
 * lang may be null and is passed to p as given.
 */
suspend fun ProductDetailsRepository.createOrder(
    token: String,
    lang: String?,
    data: HashMap<String, Any>
) = api.createOrder(token, p(lang), data)
