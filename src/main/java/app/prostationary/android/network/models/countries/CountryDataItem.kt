/*
 * A country from the default data: a code used for matching and a display name.
 */
package app.prostationary.android.network.models.countries

data class CountryDataItem(val code: String, val name: String)
