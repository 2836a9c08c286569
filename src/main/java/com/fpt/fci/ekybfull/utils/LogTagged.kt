package com.fpt.fci.ekybfull.utils

/**
 * Gives the implementing class's simple name as a log tag.
 */
interface LogTagged {
    /**
     * Computed on each access from the runtime class, so every subclass gets its own name.
     */
    val TAG: String
        get() = javaClass.simpleName
}
