package repository

/**
 * Unlike createOrder, p takes no language here and data goes last.
 */
suspend inline fun ProductDetailsRepository.newProduct(
    token: String,
    data: HashMap<String, Any>
) = api.getNewProduct(token, p(), data)
