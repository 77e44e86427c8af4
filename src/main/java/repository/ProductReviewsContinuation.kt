package repository

/**
 * The order here is token, data, then p(), while other calls put p() before data.
 */
suspend inline fun ProductDetailsRepository.productReviews(
    token: String,
    data: HashMap<String, Any>
) = api.getProductReviews(token, data, p())
