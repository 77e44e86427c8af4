// Stand-in for the maker's base library (not available): its title bar, here only the left button.
package com.appmysite.baselibrary.titlebar

import android.content.Context
import android.util.AttributeSet
import android.widget.*

class AMSTitleBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class LeftButtonType { NONE, BACK }

    private val leftButton = Button(context).apply { text = "Back"; visibility = GONE }

    init {
        addView(leftButton)
    }

    fun setLeftButton(type: LeftButtonType, onClick: () -> Unit) {
        leftButton.visibility = if (type == LeftButtonType.BACK) VISIBLE else GONE
        leftButton.setOnClickListener { onClick() }
    }
}
