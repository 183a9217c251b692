/*
 * Forwards invoke unchanged to the given producer, typed as a ViewModelStoreOwner supplier,
 * without checking what it returns.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class OnCreateOwnerProducer(
    private val producer: () -> Any?
) : Function0<ViewModelStoreOwner> by (producer as Function0<ViewModelStoreOwner>)
