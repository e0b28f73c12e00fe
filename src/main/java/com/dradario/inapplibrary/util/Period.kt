package com.dradario.inapplibrary.util

import java.util.regex.Pattern

/**
 * Representation of a date-based amount of time.
 *
 *
 * A period is defined by fields stored in terms of years, months and days.
 * <pre>PnYnMnWnD</pre>
 * The symbols are the same as commonly used in ISO-8601;
 * ISO also allows a week marker, but since the number of days in a week is fixed,
 * this implementation normalizes the number of weeks into the number of days.
 * A whole negative period is produced by a leading negation symbol.
 */
class Period private constructor(private val years: Int, private val months: Int, val days: Int) {

    companion object {

        /**
         * The pattern for parsing.
         */
        private val PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?" + "(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE)

        /**
         * The zero constant
         */
        val zero = Period(0, 0, 0)

        /**
         * Obtains a `Period` from a text string such as `PnYnMnD`.
         *
         *
         * The text is based on the ISO-8601 period formats `PnYnMnD` and `PnW`.
         *
         *
         *
         * The string starts with an optional sign, denoted by the ASCII negative
         * or positive symbol. If negative, the whole period is negated.
         * The ASCII letter "P" is next in upper or lower case.
         * There are then four sections, each consisting of a number and a suffix.
         * The sections have suffixes in ASCII of "Y", "M", "W" and "D" for
         * years, months, weeks and days, accepted in upper or lower case.
         * The suffixes must occur in order.
         * The number part of each section must consist of ASCII digits.
         * The number may be prefixed by the ASCII negative or positive symbol.
         * The number must parse to an `int`.
         *
         *
         *
         * The leading plus/minus sign, and negative values for other units are
         * not part of the ISO-8601 standard.
         *
         *
         * @param text  the text to parse, not null
         * @return the parsed period, never null
         * @throws RuntimeException if the text cannot be parsed to a period
         */
        fun parse(text: CharSequence): Period {
            val matcher = PATTERN.matcher(text)
            if (matcher.matches()) {
                // A leading minus negates each signed component, so "-P-3D" yields 3 days.
                val negate = "-" == matcher.group(1)
                val yearStr = matcher.group(2)
                val monthStr = matcher.group(3)
                val weekStr = matcher.group(4)
                val dayStr = matcher.group(5)
                // A bare "P" matches the pattern with every group null; it is rejected here.
                if ((yearStr != null || monthStr != null || weekStr != null || dayStr != null)) {
                    try {
                        val years = parseComponent(text, yearStr, negate)
                        val months = parseComponent(text, monthStr, negate)
                        val weeks = parseComponent(text, weekStr, negate)
                        // Weeks fold into days: "P1W3D" gives 3 + 1 * 7 = 10. An overflow here
                        // throws ArithmeticException, which the catch below does not wrap.
                        val days = addExact(parseComponent(text, dayStr, negate), multiplyExact(weeks, 7))
                        // Infix or binds tighter than ==, and the bitwise or is zero only when all
                        // three fields are zero, so every zero period returns one shared instance.
                        return if (years or months or days == 0) {
                            zero
                        } else Period(years, months, days)
                    } catch (ex: NumberFormatException) {
                        throw RuntimeException("Text cannot be parsed to a Period: $text").initCause(ex)
                    }

                }
            }
            throw RuntimeException("Text cannot be parsed to a Period: $text")
        }

        private fun parseComponent(sequence: CharSequence, group: String?, negate: Boolean): Int {
            if (group == null) {
                return 0
            }
            // Digits outside the int range throw NumberFormatException, which parse rethrows as
            // RuntimeException.
            val value = group.toInt()
            try {
                // Only Int.MIN_VALUE overflows when negated, as in "-P-2147483648D".
                return multiplyExact(value, if (negate) -1 else 1)
            } catch (ex: ArithmeticException) {
                throw RuntimeException("Text cannot be parsed to a Period: $sequence").initCause(ex)
            }
        }

        private fun multiplyExact(x: Int, y: Int): Int {
            // The Long product is exact for any two ints, so the range check below catches every
            // overflow.
            val r = x.toLong() * y.toLong()
            if (r < Integer.MIN_VALUE || r > Integer.MAX_VALUE) {
                throw ArithmeticException("Multiplication overflows an int: $x * $y")
            }
            return r.toInt()
        }

        private fun addExact(a: Int, b: Int): Int {
            val r = a + b
            // Overflow occurred only when both operands share a sign and the result's sign differs
            // from it.
            if (a xor r < 0 && a xor b >= 0) {
                throw ArithmeticException("Addition overflows an int: $a + $b")
            }
            return r
        }
    }
}
