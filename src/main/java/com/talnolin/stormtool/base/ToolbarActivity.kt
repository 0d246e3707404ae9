package com.talnolin.stormtool.base

/**
 * StormToolbarActivity under the names LoginActivity uses.
 */
abstract class ToolbarActivity : StormToolbarActivity() {

    abstract fun initViews()

    abstract fun getContentLayoutId(): Int

    override fun getLayoutId() = getContentLayoutId()

    override fun init() = initViews()
}
