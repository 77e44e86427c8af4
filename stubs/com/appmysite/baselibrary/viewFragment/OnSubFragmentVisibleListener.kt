// Stand-in for the maker's base library (not available).
package com.appmysite.baselibrary.viewFragment

interface OnSubFragmentVisibleListener {
    fun onVisibleAgain()
}
