package com.elrinix.planningcenteronline.compose

interface ActionsState<T> {

    /**
     * Selection is tracked per item of type T; setSelected takes the flag before the item.
     */
    fun isSelected(item: T): Boolean

    fun setSelected(selected: Boolean, item: T)
}
