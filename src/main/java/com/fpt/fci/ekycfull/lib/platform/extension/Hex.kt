/*
 * Turns a byte array into an uppercase hexadecimal string, two characters per byte, high nibble
 * first.
 */
package com.fpt.fci.ekycfull.lib.platform.extension

private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
fun ByteArray.toHex(): String {
  val result = CharArray(this.size * 2)
  this.forEachIndexed { index, byte ->
    val i = byte.toInt()
    // Masking after the shift drops the sign bits of negative bytes.
    result[index * 2] = HEX_DIGITS[i shr 4 and 0x0f]
    result[index * 2 + 1] = HEX_DIGITS[i and 0x0f]
  }

  return result.concatToString()
}
