package com.cssq.base.base

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

/** A view model whose repository is made from its type argument on first use. */
open class BaseViewModel<R> : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    val repository: R by lazy { javaClass.typeArgument(0).getDeclaredConstructor().newInstance() as R }
}

/** The class given as type argument [index] by the nearest generic superclass that gives one. */
internal fun Class<*>.typeArgument(index: Int): Class<*> {
    var c: Class<*>? = this
    while (c != null) {
        val type = c.genericSuperclass
        if (type is ParameterizedType) {
            when (val arg = type.actualTypeArguments[index]) {
                is Class<*> -> return arg
                is ParameterizedType -> return arg.rawType as Class<*>
            }
        }
        c = c.superclass
    }
    throw IllegalStateException("$this has no type argument $index")
}
