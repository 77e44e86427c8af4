/*
 * Gson data classes for API payloads. Property names match the JSON keys, which is why several use
 * snake_case, and nullable fields absorb keys the server may leave out.
 */
package app.prostationary.android.network.models

import app.prostationary.android.network.models.countries.CountryDataItem

data class ProductModel(val id: Long, val name: String, val price: String, val quantity: Int = 1)

data class PostModel(val id: Long, val title: String) {
    /**
     * Returns just the title, so any view that displays an item through toString shows the post
     * title.
     */
    override fun toString() = title
}

data class OrderModel(val id: Long, val total: String, val status: String)

data class ReviewModel(val rating: Int, val review: String, val reviewer: String?)

data class LoginResponse(val token: String)

data class OptionItem(val code: String, val name: String, val cost: String?)

/**
 * Price formatting rules: the number of decimals, both separators and where the currency symbol
 * goes.
 */
data class PriceSettings(val decimals: Int, val decimal_separator: String, val thousand_separator: String, val currency_position: String)

data class DefaultData(
    val currency_symbol: String?,
    val settings: PriceSettings?,
    val countries: List<CountryDataItem>?,
    val languages: List<OptionItem>?,
    val payment_methods: List<OptionItem>?,
    val shipping_methods: List<OptionItem>?
)
