/*
 * Posts the bookmark to the API. Only when data holds post_ids, it sets their local bookmark flag
 * to 1, then returns the API reply.
 */
package repository

@Suppress("UNCHECKED_CAST")
suspend inline fun DetailsRepository.addBookmark(
    token: String,
    lang: String?,
    data: HashMap<String, Any>
): ArrayList<Any> {

    val bookmarks = api.addBookmark(token, language(lang), data) as ArrayList<Any>

    val postIds = data["post_ids"] as ArrayList<Any>?
    if (postIds != null) {
        database.commonDao()?.updateBookmark(postIds, 1)
    }

    return bookmarks
}
