/*
 * Binds a config page by handing its binding to the activity.
 */
package com.daltador

import com.daltador.databinding.PageConfigBinding

internal class BindConfigPageRef(
    private val activity: MainActivity
) : (PageConfigBinding) -> Unit {

    override fun invoke(binding: PageConfigBinding) {
        activity.bindConfigPage(binding)
    }
}
