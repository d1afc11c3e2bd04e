/*
 * Reports a string as empty only when it is null or has length zero. Whitespace such as " " counts
 * as not empty. The public method delegates to a private Validator.
 */
package app.device.util

object TextUtils2 {

    @JvmStatic
    fun isEmpty(text: String?): Boolean {
        return Validator.isEmpty(text)
    }

    private object Validator {

        @JvmStatic
        fun isEmpty(text: String?): Boolean {
            return text == null || text.isEmpty()
        }

    }

}
