/*
 * Fetches default data from the API, passing language() with no argument.
 */
package repository

suspend inline fun DefaultErrorRepository.defaultData(token: String) =
    api.getDefaultData(token, language())
