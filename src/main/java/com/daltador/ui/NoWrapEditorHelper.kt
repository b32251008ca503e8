/*
 * Sets up text views inside nested vertical and horizontal scroll containers so that long lines
 * scroll sideways instead of wrapping, with scrollbars and overscroll effects turned off. Both
 * public methods register a global layout listener that keeps the text view's minimum width equal
 * to the vertical scroller's inner width, so short content still fills the visible area. The
 * editor variant also turns off wrapping on the EditText itself and clears its scrollbars
 * directly.
 */
package com.daltador.ui

import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView

object NoWrapEditorHelper {
    /**
     * 只读文本区（日志等）：隐藏滚动条，并将最小宽度设为纵向滚动容器的可视宽度。
     */
    fun configureLogText(
        textView: TextView,
        verticalScroll: ScrollView,
        horizontalScroll: HorizontalScrollView,
    ) {
        disableScrollbars(textView)
        disableScrollbars(verticalScroll)
        disableScrollbars(horizontalScroll)

        // This runs on every layout pass. The zero check skips passes that happen before the
        // scroller is measured, and the inequality check skips assignments that would change
        // nothing, since setting minWidth requests another layout. Example: a 1080 px scroller
        // with 16 px padding on each side gives minWidth 1048.
        textView.viewTreeObserver.addOnGlobalLayoutListener {
            val viewportWidth = verticalScroll.width - verticalScroll.paddingLeft - verticalScroll.paddingRight
            if (viewportWidth > 0 && textView.minWidth != viewportWidth) {
                textView.minWidth = viewportWidth
            }
        }
    }

    /**
     * 为 EditText 配置横向滚动但不换行的编辑模式。
     *
     * 原理：
     * - EditText.setHorizontallyScrolling(true) 禁止自动换行
     * - 外层 HorizontalScrollView 允许水平滚动
     * - 设置 minWidth 为父容器宽度，确保内容可正常显示
     */
    fun configureConfigEditor(
        editText: EditText,
        verticalScroll: ScrollView,
        horizontalScroll: HorizontalScrollView,
    ) {
        editText.setHorizontallyScrolling(true)
        editText.isVerticalScrollBarEnabled = false
        editText.isHorizontalScrollBarEnabled = false
        editText.overScrollMode = View.OVER_SCROLL_NEVER
        disableScrollbars(verticalScroll)
        disableScrollbars(horizontalScroll)

        // This uses the same viewport-width rule as the log text, so the editor is at least as
        // wide as the visible area.
        editText.viewTreeObserver.addOnGlobalLayoutListener {
            val viewportWidth = verticalScroll.width - verticalScroll.paddingLeft - verticalScroll.paddingRight
            if (viewportWidth > 0 && editText.minWidth != viewportWidth) {
                editText.minWidth = viewportWidth
            }
        }
    }

    private fun disableScrollbars(view: View) {
        // The cases do not overlap: EditText matches the TextView branch, and neither scroll
        // container is a TextView. Every branch applies the same settings, and any other view type
        // is left unchanged.
        when (view) {
            is ScrollView -> {
                view.isVerticalScrollBarEnabled = false
                view.isHorizontalScrollBarEnabled = false
                view.overScrollMode = View.OVER_SCROLL_NEVER
            }

            is HorizontalScrollView -> {
                view.isHorizontalScrollBarEnabled = false
                view.isVerticalScrollBarEnabled = false
                view.overScrollMode = View.OVER_SCROLL_NEVER
            }

            is TextView -> {
                view.isVerticalScrollBarEnabled = false
                view.isHorizontalScrollBarEnabled = false
                view.overScrollMode = View.OVER_SCROLL_NEVER
            }
        }
    }
}
