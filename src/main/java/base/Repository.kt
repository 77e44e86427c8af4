/*
 * Resolves the request language in order: the explicit argument, then the saved language, then the
 * device locale's language, for example "de".
 */
package base

import app.prostationary.android.network.ApiData
import java.util.Locale

abstract class Repository {
    fun language(lang: String? = null): String = lang ?: ApiData.getInstance().getLanguage() ?: Locale.getDefault().language
}
