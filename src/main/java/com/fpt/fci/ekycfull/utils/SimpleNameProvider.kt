package com.fpt.fci.ekycfull.utils

/**
 * Gives the implementing class's simple name, used as a log tag.
 */
interface SimpleNameProvider {
    /**
     * Uses the runtime class, so each implementing subclass reports its own name.
     */
    fun nameOf(): String = javaClass.simpleName
}
