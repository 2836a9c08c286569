/*
 * Gives views an optional BaseViewModel2 that defaults to null.
 */
package com.fpt.fci.ekybfull.presentation.view

import com.fpt.fci.ekybfull.presentation.viewmodel.BaseViewModel2

internal interface ViewInterface {
    val viewModel: BaseViewModel2?
        get() = null
}
