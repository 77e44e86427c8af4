/*
 * Runs one of eleven two-argument callbacks chosen by caseId, each casting receiver to the screen
 * object it acts on. Most cases are composable bodies: they take a Composer and an Int of change
 * flags, skip when allowed, and otherwise wrap one content call in optional trace events. Case 1
 * forwards a selection to an adapter, case 3 updates the applied coupons of a cart, and cases 5
 * and 9 toggle a post id in stored bookmark data before notifying the fragment. Every case returns
 * Unit, and a caseId paired with the wrong receiver type fails at the cast with
 * ClassCastException.
 */
package t

import android.text.Html
import android.view.View
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.paging.compose.collectAsLazyPagingItems
import base.runComposable
import app.prostationary.android.network.ApiData
import app.prostationary.android.network.models.cart.CouponModelElement
import app.prostationary.android.ui.activities.MainActivity
import com.appmysite.baselibrary.custompost.AMSPostListComposeView
import com.appmysite.baselibrary.utils.AMSViewUtils
import io.sentry.android.core.SentryLogcatAdapter
import kotlin.jvm.internal.Lambda
import lambdas.BookmarkFragment
import lambdas.BookmarkSource
import lambdas.BottomSheetFragment
import lambdas.CartFragment
import lambdas.CustomPageAdapter
import lambdas.CustomPageListFragment
import lambdas.MyOrdersFragmentHost
import lambdas.NewReviewFragment
import lambdas.PaymentMethodFragment
import lambdas.PostComposeFragment
import lambdas.ShippingMethodFragment
import utils.PriceFormatter

// One class serving several two-argument lambdas; caseId selects the body.
@Suppress("UNCHECKED_CAST")
class SwitchingFunction2(@JvmField val receiver: Any?, @JvmField val caseId: Int) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * p0 and p1 arrive untyped and each branch casts them, so whoever creates the instance must
     * pass arguments that match its caseId.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (caseId) {
            0 -> {
                val composer = p0 as Composer
                // The flag test below works on these bits: changed = 2 gives 2 and 0xb = 2, so a
                // skipping composer jumps to the group end, while changed = 3 gives 3 and the body
                // runs again.
                val changed = (p1 as Number).toInt()
                // Skip when the parameters are unchanged and the composer allows skipping
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // A trace start is emitted only while tracing is on, and the same check guards
                    // the traceEventEnd below so starts and ends stay paired.
                    if (isTraceInProgress()) {
                        traceEventStart(97976689, changed, -1,
                            "app.prostationary.android.ui.activities.MainActivity.createDownloadComposeView.<anonymous> (MainActivity.kt:523)")
                    }
                    MainActivity.downloadContent(receiver as MainActivity, false, composer, 64)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }

            1 -> {
                val item = p0 as String
                val position = (p1 as Number).toInt()

                (receiver as CustomPageAdapter).selectItem(position, item)

                return Unit
            }

            // The sheet is chosen again from the fragment's arguments on each recomposition.
            2 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(-1494978872, changed, -1,
                            "app.prostationary.android.ui.fragments.BottomSheetCommonFragment.onCreateView.<anonymous>.<anonymous> (BottomSheetCommonFragment.kt:86)")
                    }
                    val fragment = receiver as BottomSheetFragment
                    // A missing arguments bundle or a missing key both become an empty string,
                    // which falls through to the else branch.
                    val bottomSheetScreen = fragment.arguments?.getString("bottom_sheet_screen").orEmpty()

                    // Each sheet is drawn inside its own replaceable group with a distinct key, so
                    // Compose treats a switch between sheets as replacing content rather than
                    // updating it in place.
                    when (bottomSheetScreen) {
                        "language" -> {
                            composer.startReplaceableGroup(1336744951)
                            BottomSheetFragment.languageSheet(fragment, composer, 8)
                            composer.endReplaceableGroup()
                        }
                        "delete" -> {
                            composer.startReplaceableGroup(1336744846)
                            BottomSheetFragment.deleteSheet(fragment, composer, 8)
                            composer.endReplaceableGroup()
                        }
                        "logout" -> {
                            composer.startReplaceableGroup(1336744750)
                            BottomSheetFragment.logoutSheet(fragment, composer, 8)
                            composer.endReplaceableGroup()
                        }
                        "exit" -> {
                            composer.startReplaceableGroup(1336745058)
                            BottomSheetFragment.exitSheet(fragment, composer, 8)
                            composer.endReplaceableGroup()
                        }
                        "settings" -> {
                            composer.startReplaceableGroup(1336745159)
                            BottomSheetFragment.settingsSheet(fragment, composer, 8)
                            composer.endReplaceableGroup()
                        }
                        else -> {
                            // Unknown screen names still open and close a group, which keeps the
                            // group structure balanced while drawing nothing.
                            composer.startReplaceableGroup(1336745225)
                            composer.endReplaceableGroup()
                        }
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }

            3 -> {
                val coupon = p0 as CouponModelElement
                val removed = p1 as Boolean

                val fragment = receiver as CartFragment
                // When removed is false the coupon list is left alone and the apply-coupon card is
                // clicked instead.
                if (removed) {
                    fragment.getCouponState().appliedCoupons.remove(coupon)
                    // With coupons left only the applied list redraws; removing the last one
                    // clicks the discount view and swaps the applied list for the apply-coupon
                    // card.
                    if (fragment.getCouponState().appliedCoupons.size > 0) fragment.appliedAdapter.notifyDataSetChanged()
                    else {
                        fragment.binding.ivCouponDiscount.performClick()
                        fragment.binding.rvAppliedCoupons.visibility = View.GONE
                        fragment.binding.cvApplyCoupon.visibility = View.VISIBLE
                    }
                    // The discount is recomputed from the remaining coupons, e.g. amounts 5 and
                    // 2.5 give 7.5, shown as "-" followed by the formatted price; with none left
                    // the sum is 0.0.
                    var sum = 0.0
                    for (remaining in fragment.getCouponState().appliedCoupons) sum += remaining.amount?.toDouble()!!
                    // The currency symbol is passed in its HTML form, and Html.fromHtml with
                    // compact mode turns the whole string into styled text for the label.
                    fragment.binding.tvCouponDiscountAmount.text = Html.fromHtml(
                        "-" + PriceFormatter.formatPrice(
                            sum.toString(),
                            fragment.settingsData,
                            AMSViewUtils.asHtmlString2(fragment.defaultData.currency_symbol)
                        ),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                    fragment.refreshTotals()
                } else fragment.binding.cvApplyCoupon.performClick()
                return Unit
            }

            4 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(953453847, changed, -1,
                            "app.prostationary.android.ui.fragments.CustomPageListFragment.getCustomData.<anonymous> (CustomPageListFragment.kt:237)")
                    }
                    val fragment = receiver as CustomPageListFragment
                    // collectAsLazyPagingItems is a composable call, so it runs through
                    // runComposable with this composer, and the resulting lazy items feed the page
                    // list view.
                    val pages = fragment.viewModel.pagingData.let { runComposable(composer, 8) { it.collectAsLazyPagingItems() } }
                    fragment.binding.amsPageListView.createPagePagingList(pages)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }

            5 -> {
                val postId = p0 as String
                val isBookmarked = p1 as Boolean

                SentryLogcatAdapter.e("BookMarkReSync", "Details: Received bookmark completion for $postId (action: $isBookmarked)")
                val fragment = receiver as BookmarkFragment
                SentryLogcatAdapter.e("BookMarkReSync", "Details: Executing bookmark action for $postId (add: $isBookmarked)")
                // ArrayList copies the stored ids, giving a mutable list to change without
                // touching the stored one until it is saved.
                val list = ArrayList(ApiData.getInstance().getBookmarkData(fragment.requireContext()))
                if (isBookmarked) {
                    // postId must parse as a Long or toLong throws NumberFormatException; the
                    // contains check keeps ids unique, so adding 42 twice leaves a single 42.
                    if (!list.contains(postId.toLong())) {
                        list.add(postId.toLong())
                    }
                } else {
                    // The Long argument makes this a removal by value, not by index; an id that is
                    // not present leaves the list unchanged.
                    list.remove(postId.toLong())
                }
                // The list is saved, then copied into the view model and the shared post list
                // views, and only after that is onBookmarkClicked called, so local state is
                // already updated when it runs.
                ApiData.getInstance().setBookmarkData(fragment.requireContext(), list)
                fragment.viewModel.bookmarkIds = list
                AMSPostListComposeView.triggerBookmarkUpdate(list)
                fragment.onBookmarkClicked(postId, isBookmarked, BookmarkSource.DETAILS)
                return Unit
            }

            6 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(-458467069, changed, -1,
                            "app.prostationary.android.ui.fragments.MyOrdersFragment.showProgressBar.<anonymous> (MyOrdersFragment.kt:286)")
                    }
                    (receiver as MyOrdersFragmentHost).progressIndicator(composer, 8)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }

            7 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(-110082795, changed, -1,
                            "app.prostationary.android.ui.fragments.NewReviewFragmentNew.onViewCreated.<anonymous> (NewReviewFragmentNew.kt:120)")
                    }
                    NewReviewFragment.reviewContent(receiver as NewReviewFragment, composer, 8)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }

            8 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(1380467320, changed, -1,
                            "app.prostationary.android.ui.fragments.PaymentMethodFragment.onViewCreated.<anonymous>.<anonymous> (PaymentMethodFragment.kt:62)")
                    }
                    PaymentMethodFragment.paymentMethodsContent(receiver as PaymentMethodFragment, composer, 8)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }

            9 -> {
                // Mirrors case 5, except the new list is pushed straight into this fragment's post
                // view and the source passed on is POST_COMPOSE.
                val postId = p0 as String
                val isBookmarked = p1 as Boolean

                SentryLogcatAdapter.e("BookMarkReSync", "PostCompose: Received bookmark completion for $postId (action: $isBookmarked)")
                val fragment = receiver as PostComposeFragment
                SentryLogcatAdapter.e("BookMarkReSync", "PostCompose: Executing bookmark action for $postId (add: $isBookmarked)")
                SentryLogcatAdapter.e("BookMarkReSync", "PostCompose: Updating UI immediately for instant feedback")
                val list = ArrayList(ApiData.getInstance().getBookmarkData(fragment.requireContext()))
                if (isBookmarked) {
                    if (!list.contains(postId.toLong())) {
                        list.add(postId.toLong())
                    }
                } else {
                    list.remove(postId.toLong())
                }
                ApiData.getInstance().setBookmarkData(fragment.requireContext(), list)
                fragment.viewModel.bookmarkIds = list
                fragment.binding.postView.refreshAdapterData(list)
                SentryLogcatAdapter.e("BookMarkReSync", "PostCompose: UI updated immediately - bookmark list size: " + list.size)
                SentryLogcatAdapter.e("BookMarkReSync", "PostCompose: Calling onBookmarkClicked for API logic")
                fragment.onBookmarkClicked(postId, isBookmarked, BookmarkSource.POST_COMPOSE)
                return Unit
            }

            else -> {
                // Any caseId outside 0 to 9 lands here and draws the shipping methods content.
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(-1888902306, changed, -1,
                            "app.prostationary.android.ui.fragments.ShippingMethodFragment.onViewCreated.<anonymous>.<anonymous> (ShippingMethodFragment.kt:81)")
                    }
                    ShippingMethodFragment.shippingMethodsContent(receiver as ShippingMethodFragment, composer, 8)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
                return Unit
            }
        }
    }
}
