/*
 * Keeps one country code in a shared Ref that other holders of the same Ref also see: cases 0 to 2
 * store the String argument, and case 3 or any other caseId tests a CountryDataItem against it.
 */
package t

import app.prostationary.android.network.models.countries.CountryDataItem
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// One class serving several one-argument lambdas over a shared country code; caseId selects the body.
class SwitchingFunction1(@JvmField val selectedCode: Ref.ObjectRef<String>, @JvmField val caseId: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        when (caseId) {
            0 -> {
                selectedCode.element = p0 as String
                return Unit
            }

            1 -> {
                selectedCode.element = p0 as String
                return Unit
            }

            2 -> {
                selectedCode.element = p0 as String
                return Unit
            }

            3 -> {
                // Returns a Boolean suited to a filter, e.g. a stored "IN" matches only items
                // whose code is "IN".
                return ((p0 as CountryDataItem).code == selectedCode.element)
            }

            else -> {
                return ((p0 as CountryDataItem).code == selectedCode.element)
            }
        }
    }
}
