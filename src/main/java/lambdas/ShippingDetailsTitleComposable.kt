/*
 * Shows a string state as medium-weight text in the review screen font and the holder's text
 * colour.
 */
package lambdas

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.appmysite.baselibrary.utils.AMSFontUtils

class ShippingDetailsTitleComposable(
    private val holder: ShippingDetailsFragmentCompose,
    private val textState: MutableState<String>
) {
    @Composable
    public operator fun invoke() {
        // Because textState.value is read during composition, assigning a new string redraws the
        // title.
        Text(
            text = textState.value,
            fontFamily = AMSFontUtils.getReviewScreenFont(),
            color = holder.textColor,
            fontWeight = FontWeight.Medium
        )
    }
}
