/*
 * Unit tests for the pure number helpers, with no Android runtime involved.
 */
package ir.priredor.kanonme

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NumberRulesTest {
    @Test
    fun nationalCodeCheckDigit() {
        assertTrue(isValidNationalCode("1234567891")) // remainder 1: check digit is the remainder
        assertTrue(isValidNationalCode("0012345679")) // remainder 2: check digit is 11 - 2
        // The first nine digits match the passing case, so only the wrong check digit 8 causes the
        // failure.
        assertFalse(isValidNationalCode("0012345678"))
        // Nine digits fail the length check before any arithmetic runs.
        assertFalse(isValidNationalCode("001234567"))
    }

    @Test
    fun mobileAndDigits() {
        assertTrue(isValidIranMobile("09121234567"))
        assertFalse(isValidIranMobile("9121234567"))
        assertFalse(isValidIranMobile("08121234567"))
        assertEquals("09121234567", convertToEnglishNumbers("۰۹۱۲۱۲۳۴۵۶۷"))
    }
}
