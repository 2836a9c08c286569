/*
 * Lets a view expose a BaseViewModel; implementers that lack one inherit null.
 */
package com.fpt.fci.ekycfull.presentation.view

import com.fpt.fci.ekycfull.presentation.viewmodel.BaseViewModel

interface ViewInterface {
    val viewModel: BaseViewModel?
        get() = null
}
