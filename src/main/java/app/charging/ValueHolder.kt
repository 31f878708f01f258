package app.charging

import y6.l_2

abstract class ValueHolder {
    abstract fun getValue(): Any?
    abstract fun withTransformer(name: String, transform: l_2): ValueHolder

    companion object {
        @JvmStatic
        fun describeValue(value: Any, transformerName: String): String {
            // For example, value 5 with name "scale" gives "scale value: 5".
            return transformerName + " value: " + value
        }
    }
}
