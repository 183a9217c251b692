/*
 * Supplies the fragment it was built with every time it is invoked.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.fragment.app.Fragment

internal class SpecialFragmentProducer(
    private val fragment: Fragment
) : Function0<Fragment> by { fragment }
