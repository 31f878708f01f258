/*
 * Subclasses supply the value and return new holders from withTransformer; describeValue renders
 * name "t" with value 5 as "t value: 5".
 */
package app.charging

abstract class ValueHolder {
    abstract fun getValue(): Any?
    abstract fun withTransformer(name: String, transform: (Any?) -> Any?): ValueHolder

    companion object {
        @JvmStatic
        fun describeValue(value: Any, transformerName: String): String {
            return transformerName + " value: " + value
        }
    }
}
