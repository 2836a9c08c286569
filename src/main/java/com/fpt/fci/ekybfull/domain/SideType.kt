/*
 * Two-value enum for FRONT and BACK, with FRONT first by ordinal.
 */
package com.fpt.fci.ekybfull.domain

enum class SideType {
    FRONT, BACK
}
