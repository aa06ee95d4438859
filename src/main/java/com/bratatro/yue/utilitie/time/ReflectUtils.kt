package com.bratatro.yue.utilitie.time

/**
 * Reads fields that a library keeps private (AgentWeb's mAgentWeb and mActivity).
 */
object ReflectUtils {

    /** The value of the field [name] declared in obj's class or one of its superclasses; null if none. */
    fun getFieldValue(obj: Any, name: String): Any? {
        var type: Class<*>? = obj.javaClass
        while (type != null) {
            try {
                val field = type.getDeclaredField(name)
                field.isAccessible = true
                return field.get(obj)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        return null
    }
}
