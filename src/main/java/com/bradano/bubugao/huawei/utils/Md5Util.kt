/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as a 32-character
 * lowercase hex string, or null if hashing throws.
 */
package com.bradano.bubugao.huawei.utils

import java.security.MessageDigest

object Md5Util {

    fun getMD5String(s: String): String? {
        val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        try {
            val bytes = s.toByteArray(Charsets.UTF_8)
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(bytes)
            val digest = messageDigest.digest()
            val charArray = CharArray(digest.size * 2)
            var k = 0
            for (i in digest.indices) {
                val b = digest[i]
                val next = k + 1
                // Each byte gives two chars, high nibble first; the "and 15" masks off sign
                // extension. For example, byte 0xA7 (-89) gives ushr 4 and 15 = 10 -> 'a', then
                // and 15 = 7 -> '7'.
                charArray[k] = hexDigits[b.toInt() ushr 4 and 15]
                k = next + 1
                charArray[next] = hexDigits[b.toInt() and 15]
            }
            return String(charArray)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }
}
