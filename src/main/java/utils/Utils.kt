/*
 * Holds app-wide mutable state and price formatting: a guest flag, the current screen name, a
 * login check based on the stored token, and formatPrice, which applies store settings to an
 * amount.
 */
package utils

import android.content.Context
import app.prostationary.android.network.ApiData
import app.prostationary.android.network.models.PriceSettings
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object AppState {
    var isGuestMode = false
}

object PriceFormatter {
    var currentScreen = ""

    fun isLoggedIn(context: Context?) = context != null && ApiData.getInstance().getUserToken(context).isNotEmpty()

    fun formatPrice(price: String?, settings: PriceSettings?, symbol: String?): String {
        // Without settings, formatPrice uses two decimals, "." and "," as separators and a symbol
        // on the left. "7.4" with 0 decimals uses the pattern "#,##0" and prints 7.
        val s = settings ?: PriceSettings(2, ".", ",", "left")
        val symbols = DecimalFormatSymbols().apply {
            decimalSeparator = s.decimal_separator.first()
            groupingSeparator = s.thousand_separator.first()
        }
        val number = DecimalFormat("#,##0" + (if (s.decimals > 0) "." + "0".repeat(s.decimals) else ""), symbols)
            .format(price?.toDoubleOrNull() ?: 0.0)
        return when (s.currency_position) {
            "right" -> "$number$symbol"
            "left_space" -> "$symbol $number"
            "right_space" -> "$number $symbol"
            else -> "$symbol$number"
        }
    }
}
