/*
 * Supplies the CreationExtras used when a ViewModel is built, trying three sources in turn.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

internal class OnCreateExtrasProducer(
    private val producer: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // An explicit producer wins. Otherwise the owner's default extras are used if it has a
        // default factory, and failing that CreationExtras.Empty. The owner is only resolved when
        // no producer was given.
        return producer?.invoke()
            ?: (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
