/*
 * Supplies the shared base for the app's fragments: Screen wires a ViewModel class, a view-binding
 * inflater and a repository factory into BaseFragment, then hands control to onReady once the view
 * exists. Subclasses read the API client, token and stored default data through getters, format
 * amounts with price, and watch request results with observe, which turns failures into toasts.
 * ComposeScreen narrows the binding to a single ComposeView, and OptionList draws radio rows that
 * write the chosen option's code into shared state.
 */
package lambdas

import android.app.Application
import android.os.Bundle
import android.view.*
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.lifecycle.*
import androidx.viewbinding.ViewBinding
import app.prostationary.android.databinding.FragmentComposeBinding
import app.prostationary.android.network.*
import app.prostationary.android.network.models.*
import app.prostationary.android.ui.activities.HomeActivity
import base.*
import t.SwitchingFunction2
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.utils.AMSViewUtils
import utils.PriceFormatter

interface BottomNavTab

enum class BookmarkSource { DETAILS, POST_COMPOSE }

class Loader {
    /**
     * A snapshot list, so Compose redraws whenever a tag is added or removed; adding the same tag
     * twice needs two hide calls before it is gone.
     */
    val tags = mutableStateListOf<String>()
    fun show(tag: String) = tags.add(tag)
    fun hide(tag: String) = tags.remove(tag)
}

/**
 * The repository lambda has this Screen as its receiver, so it can use api when BaseFragment calls
 * createRepository.
 */
abstract class Screen<VM : ViewModel, B : ViewBinding, R : Repository>(
    private val viewModelClass: Class<VM>,
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B,
    private val repository: Screen<VM, B, R>.() -> R
) : BaseFragment<VM, B, R>() {
    /**
     * These three getters are evaluated on every read and need an attached fragment; defaultData
     * throws if no default data has been stored.
     */
    val api get() = remoteDataSource.buildApi(ApiInterface::class.java)
    val token get() = ApiData.getInstance().getUserToken(requireContext())
    val defaultData get() = ApiData.getInstance().getDefaultData(requireContext())!!

    override fun provideApplication(): Application = requireActivity().application
    /**
     * attachToParent is false, so the inflater returns the view without attaching it, leaving that
     * to the fragment system.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = inflate(inflater, container, false)
    override fun getViewModelClass() = viewModelClass
    override fun createRepository() = repository()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A back button appears only inside HomeActivity and only when something is on the back
        // stack; onReady runs after this setup.
        if (activity is HomeActivity && parentFragmentManager.backStackEntryCount > 0) setLeftButton(AMSTitleBar.LeftButtonType.BACK, this)
        onReady()
    }

    abstract fun onReady()

    /**
     * A null amount reaches formatPrice as null and is shown as zero.
     */
    fun price(amount: Any?) = PriceFormatter.formatPrice(amount?.toString(), defaultData.settings, AMSViewUtils.asHtmlString2(defaultData.currency_symbol))

    /**
     * Tied to viewLifecycleOwner, so callbacks stop once the view is destroyed; Success hands its
     * value on, and Failure only shows the error message as a toast.
     */
    fun <T> observe(data: LiveData<Resource<T>>, onSuccess: (T) -> Unit) = data.observe(viewLifecycleOwner) {
        if (it is Resource.Success) onSuccess(it.value)
        else if (it is Resource.Failure) Toast.makeText(requireContext(), it.errorBody?.message, Toast.LENGTH_SHORT).show()
    }
}

abstract class ComposeScreen<VM : ViewModel, R : Repository>(viewModelClass: Class<VM>, repository: Screen<VM, FragmentComposeBinding, R>.() -> R) :
    Screen<VM, FragmentComposeBinding, R>(viewModelClass, FragmentComposeBinding.Companion::inflate, repository) {
    fun setContent(content: @Composable () -> Unit) = binding.composeView.setContent(content)

    /**
     * The cast is unchecked, so the SwitchingFunction2 built for caseId must be callable as a
     * composable lambda.
     */
    @Suppress("UNCHECKED_CAST")
    fun setContent(caseId: Int) = setContent(SwitchingFunction2(this, caseId) as @Composable () -> Unit)
}

@Composable
fun OptionList(options: List<OptionItem>?, chosen: MutableState<String?>, label: (OptionItem) -> String = { it.name }) =
    options.orEmpty().forEach { option ->
        Row(Modifier.clickable { chosen.value = option.code }) {
            // The row and the radio button set the same code, so tapping either selects it;
            // options sharing a code show as selected together, and a null list draws nothing.
            RadioButton(chosen.value == option.code, { chosen.value = option.code })
            Text(label(option))
        }
    }
