/*
 * Adapts a MultiType item delegate so subclasses work with a plain View instead of their own
 * ViewHolder. Creation and binding both pass through Holder, which only wraps the view. The
 * two-argument hooks fall back to the context-only and view-item methods unless a subclass
 * overrides them.
 */
package com.dorvivio.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate

/**
 * View 创建的代理类
 */
abstract class ViewDelegate<T, V : View> : ItemViewDelegate<T, ViewDelegate.Holder<V>>() {
  abstract fun onCreateView(context: Context): V
  abstract fun onBindView(view: V, item: T)

  open fun onCreateView(context: Context, parent: ViewGroup): V = onCreateView(context)

  open fun onBindView(holder: Holder<V>, view: V, item: T): Unit = onBindView(view, item)

  protected val View.layoutPosition
    get() = recyclerLayoutParams.viewLayoutPosition

  protected val View.adapterPosition
    get() = recyclerLayoutParams.viewAdapterPosition

  /**
   * Casts the view's layout params to RecyclerView.LayoutParams, so both position helpers throw if
   * the view has no params or params of another type.
   */
  private val View.recyclerLayoutParams
    get() = layoutParams as RecyclerView.LayoutParams

  override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder<V> =
      Holder(onCreateView(context, parent))

  override fun onBindViewHolder(holder: Holder<V>, item: T) =
      onBindView(holder, holder.view, item)

  class Holder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
}
