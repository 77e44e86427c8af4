package repository

/**
 * The order here is token, data, then language(), while other calls put language() before data.
 */
suspend inline fun ProductDetailsRepository.productReviews(
    token: String,
    data: HashMap<String, Any>
) = api.getProductReviews(token, data, language())
