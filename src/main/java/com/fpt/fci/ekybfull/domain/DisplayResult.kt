/*
 * A mutable label and optional value pair, both defaulting to empty.
 */
package com.fpt.fci.ekybfull.domain

data class DisplayResult(var  label : String="",
                         var value: String? ="")
