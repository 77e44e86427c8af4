/*
 * Renders the current string of a MutableState as medium-weight text in the review screen font and
 * the holder's text colour.
 */
package lambdas

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.appmysite.baselibrary.utils.AMSFontUtils

class ShippingDetailsSubtitleComposable(
    private val holder: ShippingDetailsFragmentCompose,
    private val textState: MutableState<String>
) {
    @Composable
    public operator fun invoke() {
        // Reading textState.value here makes this recompose whenever the state changes.
        Text(
            text = textState.value,
            fontFamily = AMSFontUtils.getReviewScreenFont(),
            color = holder.textColor,
            fontWeight = FontWeight.Medium
        )
    }
}
