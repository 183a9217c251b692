/*
 * Chooses the ViewModelProvider.Factory used for a ViewModel whose store owner is resolved lazily.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class SpecialSecondFactoryProducer(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading ownerLazy.value resolves the owner. If the owner has a default factory, that
        // factory is used. An owner without one falls back to the fragment's own default factory.
        return (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
