/*
 * Wraps an edit profile screen as a composable callable; every caseIndex value calls the same
 * editProfileContent.
 */
package lambdas

import androidx.compose.runtime.Composable

class EditProfileContentLambda(
    private val screen: EditProfileFragmentCompose,
    private val caseIndex: Int
) {
    @Composable
    public operator fun invoke() {
        when (caseIndex) {
            0 -> screen.editProfileContent()
            else -> screen.editProfileContent()
        }
    }
}
