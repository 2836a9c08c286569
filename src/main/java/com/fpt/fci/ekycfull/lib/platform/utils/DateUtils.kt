/*
 * Widens the two-digit third part of slash-separated dates to four digits, returning any other
 * input, null included, unchanged.
 */
package com.fpt.fci.ekycfull.lib.platform.utils

import java.util.Date

object DateUtils {

  fun normalizeBirthDate(date: String?): String? {
    var result = date
    val dateSplit = date?.split("/")?.toTypedArray()
    if (dateSplit != null && dateSplit.size == 3 && dateSplit[2].length == 2) {
      val year = dateSplit[2].toInt()
      // Date.year counts from 1900; two-digit years lying more than five years in the future are read as 19xx
      val birthYear = if (year + 100 > Date().year + 5) {
        // In 2024 Date().year is 124, so "01/02/95" gives 195 > 129 and becomes 1995, while
        // "01/02/10" gives 110 and becomes 2010.
        1900
      } else {
        2000
      }
      result = "${dateSplit[0]}/${dateSplit[1]}/${birthYear + year}"
    }

    return result
  }

  fun normalizeExpiryDate(date: String?): String? {
    var result = date
    val dateSplit = date?.split("/")?.toTypedArray()
    if (dateSplit != null && dateSplit.size == 3 && dateSplit[2].length == 2) {
      // Expiry years always land in 2000 to 2099, so "01/02/31" becomes "01/02/2031".
      result = "${dateSplit[0]}/${dateSplit[1]}/${dateSplit[2].toInt() + 2000}"
    }

    return result
  }
}
