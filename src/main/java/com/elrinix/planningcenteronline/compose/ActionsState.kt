package com.elrinix.planningcenteronline.compose

interface ActionsState<T> {

    /**
     * Selection is tracked per item of type T; setItemShowing takes the flag before the item.
     */
    fun isItemShowing(item: T): Boolean

    fun setItemShowing(showing: Boolean, item: T)
}
