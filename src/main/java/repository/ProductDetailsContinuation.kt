/*
 * Loads one product's details by id, passing language() with no argument.
 */
package repository

suspend inline fun ProductDetailsRepository.productDetails(
    productId: String
) = api.getProductDetails(productId, language())
