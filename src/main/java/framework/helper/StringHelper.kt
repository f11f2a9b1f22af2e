/*
 * Tests whether stringTwo occurs in stringOne, ignoring case, by trying start positions from the
 * last one down to zero and doing a cheap first-character check before the full regionMatches
 * comparison.
 */
package framework.helper

class StringHelper {
    companion object {
        @JvmStatic
        fun containsIgnoreCase(stringOne: String, stringTwo: String): Boolean {
            val length = stringTwo.length
            if (length == 0) {
                // Empty string is contained
                return true
            } else {
                val firstLo = Character.toLowerCase(stringTwo[0])
                val firstUp = Character.toUpperCase(stringTwo[0])
                // If stringTwo is longer than stringOne, the range is empty and false is returned;
                // for "Hello" and "LO" it runs i = 3 down to 0 and matches at i = 3.
                for (i in stringOne.length - length downTo 0) {
                    // Quick check before calling the more expensive regionMatches() method:
                    val ch = stringOne[i]
                    if (ch != firstLo && ch != firstUp) {
                        continue
                    }
                    if (stringOne.regionMatches(i, stringTwo, 0, length, true)) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
