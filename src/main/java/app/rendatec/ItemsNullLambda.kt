/*
 * Item function that ignores its argument and always returns null.
 */
package app.rendatec

object ItemsNullLambda : ((Any?) -> Any?) {
    override fun invoke(item: Any?): Any? = null
}
