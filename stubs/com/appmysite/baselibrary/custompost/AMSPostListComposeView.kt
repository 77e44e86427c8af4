// Stand-in for the maker's base library (not available): a list of posts, each with a bookmark toggle.
package com.appmysite.baselibrary.custompost

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView

class AMSPostListComposeView(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {
    var posts by mutableStateOf(listOf<Pair<String, String>>())
    var onPostClick: (String) -> Unit = {}
    var onBookmarkToggle: (String, Boolean) -> Unit = { _, _ -> }

    fun refreshAdapterData(ids: List<Long>) = triggerBookmarkUpdate(ids)

    @Composable
    override fun Content() = Column {
        val ids = bookmarkIds.value
        posts.forEach { (id, title) ->
            val bookmarked = id.toLong() in ids
            Row {
                Text(title, Modifier.weight(1f).clickable { onPostClick(id) })
                Text(if (bookmarked) "Bookmarked" else "Bookmark", Modifier.clickable { onBookmarkToggle(id, !bookmarked) })
            }
        }
    }

    companion object {
        private val bookmarkIds = mutableStateOf(listOf<Long>())

        fun triggerBookmarkUpdate(ids: List<Long>) { bookmarkIds.value = ids }
    }
}
