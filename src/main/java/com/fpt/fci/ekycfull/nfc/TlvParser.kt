/*
 * Pulls identity-card fields out of a string of tag-length-value records into a key-to-value map.
 * parse encodes the text to bytes once, skips a fixed prefix and reads a length-prefixed number.
 * It then walks records, each made of one or two class bytes, a one-byte length and, for lengths
 * of 5 or more, a four-byte tag plus one extra byte before the value. Known tags go under fixed
 * keys and others are dropped. The position field carries the read offset between steps.
 */
package com.fpt.fci.ekycfull.nfc

import com.fpt.fci.ekycfull.lib.platform.extension.toHex

class TlvParser(private val data: String) {
  private val bytes: ByteArray = data.toByteArray()
  private var position = 0

  fun parse(): HashMap<String, String> {
    val result = HashMap<String, String>()
    // Skip the first 29 characters; a length-prefixed number follows
    val buffer = data.take(29).toByteArray()
    // The offset is the UTF-8 byte size of those characters, which equals 29 only when each is a
    // single byte.
    position = buffer.size
    // Lengths are single bytes; values above 127 read as negative and are clamped to 0.
    var segmentLength: Int = (bytes.getOrNull(position)?.toInt() ?: 0).coerceAtLeast(0)
    // A length that would reach the end is cut to the bytes that remain.
    if(++position + segmentLength >= bytes.size) {
      segmentLength = (bytes.size - position).coerceAtLeast(0)
    }
    val id = String(slice(bytes, position, position + segmentLength))
    position += segmentLength
    result["number"] = id
    do {
      // Skip the tag class byte(s); failures leave the position unchanged
      runCatching {
        if(bytes.size < position) {
          throw Exception()
        }
        // A low nibble of 0xF marks a two-byte class.
        val tagClass = bytes[position].toInt() and 15
        position += if (tagClass == 15) 2 else 1
      }

      if (position >= bytes.size) {
        break
      }
      var segmentLength = bytes[position++].toInt().coerceAtLeast(0)
      if(position + segmentLength >= bytes.size) {
        segmentLength = (bytes.size - position).coerceAtLeast(0)
      }
      // Short records get tag 0, which matches no key.
      val (tag, value) = if (segmentLength < 5) {
        val segment = String(slice(bytes, position, position + segmentLength))
        position += segmentLength
        0 to segment
      } else{
        val firstBytes = String(slice(bytes, position, position + 4))
        // The four tag bytes read as one number: 02 01 02 0C gives 0x201020C, the name tag; hex
        // beyond Int range parses as 0.
        val tagNumber = firstBytes.toByteArray().toHex().toIntOrNull(16) ?: 0
        val segment = String(slice(bytes, position + 5, position + segmentLength))
        position += segmentLength
        tagNumber to segment
      }
      when(tag) {
        0x201020C -> result["name"] = value
        0x2010313 -> result["dateOfBirth"] = value
        0x201040C -> result["sex"] = value
        0x201050C -> result["nationality"] = value
        0x201060C -> result["nation"] = value
        0x201070C -> result["religion"] = value
        0x201080C -> result["hometown"] = value
        0x201090C -> result["address"] = value
        0x2010A0C -> result["character"] = value
        0x2010B13 -> result["issueDate"] = value
        0x2010C0C -> result["expiredDate"] = value
        0x2010D30 -> {
          val nameBytes = value.toByteArray()
          // The father's length sits at index 1 and his name starts at index 2.
          var chunkLength: Int = (nameBytes.getOrNull(1)?.toInt() ?: 0).coerceAtLeast(0)
          var chunkOffset = 2
          if(chunkOffset + chunkLength >= nameBytes.size) {
            chunkLength = (nameBytes.size - chunkOffset).coerceAtLeast(0)
          }
          val fatherName = String(slice(nameBytes, chunkOffset, chunkOffset + chunkLength))
          // One byte after the father's name is skipped; the next byte holds the mother's length.
          chunkOffset += chunkLength + 1
          chunkLength = (nameBytes.getOrNull(chunkOffset)?.toInt() ?: 0).coerceAtLeast(0)
          if(++chunkOffset + chunkLength >= nameBytes.size) {
            chunkLength = (nameBytes.size - chunkOffset).coerceAtLeast(0)
          }
          val motherName = String(slice(nameBytes, chunkOffset + 2, chunkOffset + chunkLength))

          result["fatherName"] = fatherName
          result["motherName"] = motherName
        }
        0x2010E30 -> {
          val data = value.toByteArray()
          // The first two bytes are dropped unless the value has no more than two.
          val partnerName = if(data.size <= 2) {
            String(data)
          } else {
            String(data.toList().subList(2, data.size).toByteArray())
          }
          result["partnerName"] = partnerName
        }
        0x2010F13, 0xE02010F -> result["previousNumber"] = value
      }
    } while (position < bytes.size)
    return result
  }

  /**
   * Both ends are clamped into the array, end no lower than start, so out-of-range requests yield
   * a shorter or empty array.
   */
  private fun slice(source: ByteArray, from: Int, to: Int): ByteArray {
    val start = from.coerceIn(0, source.size)
    val end = to.coerceIn(start, source.size)
    return source.copyOfRange(start, end)
  }
}
