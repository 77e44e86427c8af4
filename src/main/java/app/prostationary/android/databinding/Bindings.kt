/*
 * Hand-written ViewBinding classes for several layouts. Each inflate function inflates one layout
 * through inflateLayout, casts the root to the expected view type and looks up child views by id
 * to fill the constructor. getRoot returns that root, so callers place binding.root in their
 * hierarchy. If a layout's root or child types differ from the declared ones, inflation fails with
 * a cast or null error.
 */
package app.prostationary.android.databinding

import android.view.*
import android.widget.*
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.prostationary.android.R
import com.appmysite.baselibrary.custompage.AMSPageListView
import com.appmysite.baselibrary.custompost.AMSPostListComposeView

abstract class LayoutBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Always inflates unattached so the parent only supplies layout params, then adds the view by hand
 * when attachToParent is set; a null parent skips the add.
 */
private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean) =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

class FragmentComposeBinding(rootView: ComposeView, val composeView: ComposeView) : LayoutBinding(rootView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflateLayout(inflater, R.layout.fragment_compose, parent, attachToParent).let { FragmentComposeBinding(it as ComposeView, it) }
    }
}

class FragmentProductDetailsBinding(rootView: LinearLayout, val tvCartCount: TextView, val composeView: ComposeView) : LayoutBinding(rootView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflateLayout(inflater, R.layout.fragment_product_details, parent, attachToParent)
                .let { FragmentProductDetailsBinding(it as LinearLayout, it.findViewById(R.id.tvCartCount), it.findViewById(R.id.composeView)) }
    }
}

class FragmentCustomPageListBinding(rootView: FrameLayout, val amsPageListView: AMSPageListView) : LayoutBinding(rootView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflateLayout(inflater, R.layout.fragment_custom_page_list, parent, attachToParent)
                .let { FragmentCustomPageListBinding(it as FrameLayout, it.findViewById(R.id.amsPageListView)) }
    }
}

class FragmentPostComposeListBinding(rootView: FrameLayout, val postView: AMSPostListComposeView) : LayoutBinding(rootView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflateLayout(inflater, R.layout.fragment_post_compose_list, parent, attachToParent)
                .let { FragmentPostComposeListBinding(it as FrameLayout, it.findViewById(R.id.postView)) }
    }
}

class FragmentCartBinding(
    rootView: LinearLayout,
    val tvCartItems: TextView,
    val cvApplyCoupon: TextView,
    val rvAppliedCoupons: RecyclerView,
    val tvCouponDiscountAmount: TextView,
    val ivCouponDiscount: ImageView,
    val tvTotal: TextView,
    val btnCheckout: Button
) : LayoutBinding(rootView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflateLayout(inflater, R.layout.fragment_cart, parent, attachToParent).let {
                FragmentCartBinding(
                    it as LinearLayout, it.findViewById(R.id.tvCartItems), it.findViewById(R.id.cvApplyCoupon),
                    it.findViewById(R.id.rvAppliedCoupons), it.findViewById(R.id.tvCouponDiscountAmount),
                    it.findViewById(R.id.ivCouponDiscount), it.findViewById(R.id.tvTotal), it.findViewById(R.id.btnCheckout)
                )
            }
    }
}
