/*
 * Plain numbered record of a name and website, with optional motacNo and thPjhNo strings.
 */
package app.rendatec

data class PjhOperator(
    val number: Int,
    val name: String,
    val website: String,
    val motacNo: String? = null,
    val thPjhNo: String? = null
)
