/*
 * Holds one mutable label and value pair, where the value may be null. Both default to empty
 * strings.
 */
package com.fpt.fci.ekycfull.domain

data class DisplayResult(var label: String = "", var value: String? = "") {
}
