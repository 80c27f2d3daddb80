/*
 * Checks only that the digest table and key-spec classes load and construct from minimal
 * arguments, reading back a default mode of 0, the vector length passed in and an empty
 * polynomials array.
 */
package security.digest

import crypto.keyspec.CompactKeySpec
import crypto.keyspec.PrivateKeySpec
import crypto.params.CryptoDefaults
import org.junit.Assert.assertEquals
import org.junit.Test

class CryptoClassesTest {
    @Test
    fun theCryptoAndDigestClassesLoadAndConstruct() {
        assertEquals(0, DigestAlgorithmTable.defaultMode)
        CryptoDefaults()
        assertEquals(2, CompactKeySpec(2, arrayOf(shortArrayOf(1)), arrayOf(shortArrayOf(2)), shortArrayOf(3)).vectorLength)
        assertEquals(0, PrivateKeySpec(arrayOf(), shortArrayOf(), arrayOf(), shortArrayOf(), intArrayOf(), arrayOf()).polynomials.size)
    }
}
