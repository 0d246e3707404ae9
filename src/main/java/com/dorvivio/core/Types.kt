/*
 * Keeps registered Type entries by index, with registration, removal by class and lookup of a
 * class's first index.
 */
package com.dorvivio.core

import com.drakeet.multitype.Type

/**
 * 类型的存储类，用来存储所有注册过的类型
 */
interface Types {
  val size: Int
  fun <T> getType(index: Int): Type<T>
  fun <T> register(type: Type<T>)
  fun unregister(clazz: Class<*>): Boolean
  fun firstIndexOf(clazz: Class<*>): Int
}
