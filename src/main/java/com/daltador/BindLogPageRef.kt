/*
 * Binds a log page by passing its binding to the service log controller given at construction.
 */
package com.daltador

import com.daltador.databinding.PageLogBinding
import com.daltador.ui.ServiceLogController

internal class BindLogPageRef(
    private val controller: ServiceLogController
) : (PageLogBinding) -> Unit {

    override fun invoke(binding: PageLogBinding) {
        controller.bind(binding)
    }
}
