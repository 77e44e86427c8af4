// Stand-in for the maker's base library (not available): a paged list of pages that reports the chosen row.
package com.appmysite.baselibrary.custompage

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.paging.compose.LazyPagingItems

class AMSPageListView(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {
    private var pages by mutableStateOf<LazyPagingItems<out Any>?>(null)

    var onItemSelected: (String, Int) -> Unit = { _, _ -> }

    fun createPagePagingList(items: LazyPagingItems<out Any>) { pages = items }

    fun itemAt(position: Int) = pages?.peek(position)

    @Composable
    override fun Content() {
        val items = pages ?: return
        Column {
            for (i in 0 until items.itemCount) items[i]?.let { Text(it.toString(), Modifier.fillMaxWidth().clickable { onItemSelected(it.toString(), i) }) }
        }
    }
}
