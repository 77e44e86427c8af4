/*
 * Loads a product's variations by id, passing language() with no argument.
 */
package repository

suspend inline fun ProductDetailsRepository.productVariations(
    productId: String
) = api.getProductVariations(productId, language())
