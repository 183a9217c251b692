/*
 * Returns the ViewModelStore of the store owner. Reading ownerLazy.value resolves the owner first
 * if that has not happened yet.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class OnCreateStoreProducer(
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerLazy.value.viewModelStore
}
