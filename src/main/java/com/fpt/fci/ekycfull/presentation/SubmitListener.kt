package com.fpt.fci.ekycfull.presentation

/**
 * Called when the result list's footer button is pressed.
 */
interface SubmitListener {
    /**
     * Carries no data; it is called on each press.
     */
    fun onSubmit()
}
