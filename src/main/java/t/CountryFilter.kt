package t

import app.prostationary.android.network.models.countries.CountryDataItem
import kotlin.jvm.internal.Lambda

// kind 0 cuts a range out of the string, the other kinds match a country by its code
class CountryFilter(val code: String, val kind: Int) : Function1<Any, Any>, Lambda<Any>(1) {
    /**
     * Kind 0 yields a String, so code "USA" with 0..1 gives "US". The other kinds yield a Boolean.
     */
    override fun invoke(p1: Any) = when (kind) {
        0 -> code.substring(p1 as IntRange)
        1 -> (p1 as CountryDataItem).code == code
        else -> (p1 as CountryDataItem).code == code
    }
}
