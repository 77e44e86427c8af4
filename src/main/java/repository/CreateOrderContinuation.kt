package repository

/**
 * lang may be null and is passed to language as given.
 */
suspend fun ProductDetailsRepository.createOrder(
    token: String,
    lang: String?,
    data: HashMap<String, Any>
) = api.createOrder(token, language(lang), data)
