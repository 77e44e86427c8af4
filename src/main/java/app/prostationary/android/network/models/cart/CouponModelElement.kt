/*
 * Coupon returned when a code is applied: the code and an optional discount amount as text.
 */
package app.prostationary.android.network.models.cart

data class CouponModelElement(val code: String, val amount: String?)
