package repository

/**
 * Unlike createOrder, language takes no argument here and data goes last.
 */
suspend inline fun ProductDetailsRepository.newProduct(
    token: String,
    data: HashMap<String, Any>
) = api.getNewProduct(token, language(), data)
