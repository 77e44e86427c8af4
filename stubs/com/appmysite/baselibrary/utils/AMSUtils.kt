// Stand-in for the maker's base library (not available): the helpers and view model the app calls.
package com.appmysite.baselibrary.utils

import android.text.Html
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.*

class NetworkViewModel : ViewModel() {
    val networkConnection = MutableLiveData<Boolean>()
}

object AMSFontUtils {
    fun getReviewScreenFont() = FontFamily.SansSerif
}

object AMSViewUtils {
    fun asHtmlString2(text: String?) = Html.fromHtml(text.orEmpty(), Html.FROM_HTML_MODE_COMPACT).toString()
}
