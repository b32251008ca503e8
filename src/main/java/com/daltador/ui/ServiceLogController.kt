/*
 * Drives the log page. On start it reads the tail of the log on a background executor, then every
 * 1.5 s it polls the file size and appends any new bytes; when the user scrolls near the top, it
 * reads an earlier chunk and prepends it. startOffset and endOffset track the byte range of the
 * file that is currently shown. Results are posted back to the main thread, where the active flag
 * discards any that arrive after stop. Displayed text is capped by trimming whole lines off the
 * front, and export runs separately and reports through onMessage.
 */
package com.daltador.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ScrollView
import com.daltador.databinding.PageLogBinding
import com.daltador.service.LogExportFailure
import com.daltador.service.LogExportResult
import com.daltador.service.LogReadSlice
import com.daltador.service.ServiceLogReader
import java.util.concurrent.ExecutorService

/**
 * 管理 Log 页的增量加载、自动跟随尾部、顶部加载更早日志。
 */
internal class ServiceLogController(
    private val logReader: ServiceLogReader,
    private val executorProvider: () -> ExecutorService?,
    private val unavailableText: String,
    private val emptyText: String,
    private val exportSuccessText: (String) -> String,
    private val exportEmptyText: String,
    private val exportFailedText: String,
    private val onMessage: (String) -> Unit,
) {
    companion object {
        /**
         * Read sizes are in bytes, the display cap is in characters, and the top threshold is in
         * pixels.
         */
        private const val pollIntervalMs = 1500L
        private const val initialTailBytes = 32 * 1024
        private const val appendPollBytes = 64 * 1024
        private const val prependChunkBytes = 16 * 1024
        private const val maxDisplayedChars = 256 * 1024
        private const val topLoadThresholdPx = 96
    }

    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * active gates both polling and posted results, and followTail is kept up to date by the
     * scroll listener. loadingOlder and exporting stop overlapping requests of the same kind.
     */
    private var active = false
    private var followTail = true
    private var loadingOlder = false
    private var exporting = false
    /**
     * These are file byte offsets of the first shown byte and of the byte after the last one; a
     * startOffset above 0 means older content can still be loaded.
     */
    private var startOffset = 0L
    private var endOffset = 0L
    private var binding: PageLogBinding? = null

    /**
     * The runnable reschedules itself only while active; stop removes any pending post, and the
     * check here covers a run that was already queued.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            if (!active) {
                return
            }
            pollAppend()
            handler.postDelayed(this, pollIntervalMs)
        }
    }

    fun bind(page: PageLogBinding) {
        binding = page
        NoWrapEditorHelper.configureLogText(
            textView = page.logContentText,
            verticalScroll = page.logScrollView,
            horizontalScroll = page.logHorizontalScrollView,
        )
        page.logScrollView.setOnScrollChangeListener { v, _, scrollY, _, _ ->
            if (v !is ScrollView) {
                return@setOnScrollChangeListener
            }
            // Example: with an 800 px viewport and 2000 px of text, tail following resumes once
            // scrollY is at least 1104, that is, within 96 px of the end.
            val nearBottom = v.height + scrollY >= page.logContentText.height - topLoadThresholdPx
            followTail = nearBottom
            // Older text is requested once the view is within 96 px of the top, but only when
            // earlier bytes exist and no earlier-chunk request is pending.
            if (scrollY <= topLoadThresholdPx && !loadingOlder && startOffset > 0L) {
                loadOlder()
            }
        }
        page.logExportButton.setOnClickListener {
            exportLog()
        }
    }

    /**
     * The early return stops a repeated start from posting a second poll loop. The offsets are
     * reset and emptyText is shown until the first read completes.
     */
    fun start() {
        if (active) {
            return
        }
        active = true
        followTail = true
        startOffset = 0L
        endOffset = 0L
        renderPlaceholder(emptyText)
        reloadInitial()
        handler.postDelayed(pollRunnable, pollIntervalMs)
    }

    fun stop() {
        active = false
        handler.removeCallbacks(pollRunnable)
    }

    private fun reloadInitial() {
        executorProvider()?.execute {
            // A failed read becomes null and shows unavailableText.
            val slice = runCatching { logReader.readTail(initialTailBytes) }.getOrNull()
            handler.post {
                if (!active) {
                    return@post
                }
                if (slice == null) {
                    renderPlaceholder(unavailableText)
                    return@post
                }
                // Empty text from a file that is not empty falls through to applyInitialSlice,
                // which still records its offsets.
                if (slice.text.isEmpty() && slice.fileSize <= 0L) {
                    renderPlaceholder(emptyText)
                    startOffset = 0L
                    endOffset = 0L
                    return@post
                }
                applyInitialSlice(slice)
            }
        }
    }

    private fun applyInitialSlice(slice: LogReadSlice) {
        val page = binding ?: return
        startOffset = slice.startOffset
        endOffset = slice.endOffset
        page.logContentText.text = slice.text
        scrollToBottom(page)
    }

    private fun pollAppend() {
        executorProvider()?.execute {
            // A negative size is treated as unreadable, and that poll is skipped.
            val fileSize = logReader.queryFileSize()
            if (fileSize < 0L) {
                return@execute
            }
            val currentEnd = endOffset
            // Example: if 5000 bytes are shown but the file now has 1200, appending from 5000
            // cannot work, so the tail is read again and applyInitialSlice replaces the offsets.
            if (fileSize < currentEnd) {
                // 文件变短，重新拉取尾部。
                handler.post {
                    if (active) {
                        reloadInitial()
                    }
                }
                return@execute
            }
            if (fileSize == currentEnd) {
                return@execute
            }
            // The per-poll limit of 64 KB is passed in, so a large burst of new output is taken in
            // over several polls.
            val slice = logReader.readFromOffset(currentEnd, appendPollBytes)
            if (slice == null || slice.text.isEmpty()) {
                return@execute
            }
            handler.post {
                if (!active) {
                    return@post
                }
                appendSlice(slice)
            }
        }
    }

    private fun appendSlice(slice: LogReadSlice) {
        val page = binding ?: return
        val current = page.logContentText.text?.toString().orEmpty()
        val merged = current + slice.text
        // Trimming drops the oldest lines, while endOffset moves to the end of the appended slice.
        page.logContentText.text = trimDisplayText(merged)
        endOffset = slice.endOffset
        if (followTail) {
            scrollToBottom(page)
        }
    }

    private fun loadOlder() {
        if (loadingOlder || startOffset <= 0L) {
            return
        }
        loadingOlder = true
        val before = startOffset
        // If no executor is available, the flag is cleared so that a later scroll can retry.
        val executor = executorProvider() ?: run {
            loadingOlder = false
            return
        }
        executor.execute {
            val slice = logReader.readBefore(before, prependChunkBytes)
            handler.post {
                loadingOlder = false
                if (!active || slice == null || slice.text.isEmpty()) {
                    return@post
                }
                prependSlice(slice)
            }
        }
    }

    private fun prependSlice(slice: LogReadSlice) {
        val page = binding ?: return
        val scrollView = page.logScrollView
        val textView = page.logContentText
        // The height is recorded before the text changes and compared in a posted runnable, so the
        // scroll moves down by the added height and the lines being read stay in place. Example:
        // height 3000 to 3400 moves scrollY from 50 to 450.
        val previousHeight = textView.height
        val current = textView.text?.toString().orEmpty()
        val merged = slice.text + current
        // startOffset is set before trimming, because trimDisplayText advances it by the bytes it
        // drops.
        startOffset = slice.startOffset
        textView.text = trimDisplayText(merged)
        scrollView.post {
            val heightDiff = textView.height - previousHeight
            val targetY = (scrollView.scrollY + heightDiff).coerceAtLeast(0)
            scrollView.scrollTo(0, targetY)
        }
    }

    /**
     * 裁剪超出上限的显示文本（按行对齐），并按丢弃前缀的 UTF-8 字节数推进 startOffset。
     */
    private fun trimDisplayText(text: String): String {
        // The cut moves forward to just past the first newline at or after cutChars, so the
        // display starts on a whole line; with no such newline it cuts exactly at cutChars. The
        // dropped prefix is counted in UTF-8 bytes and added to startOffset. Example: 262244 chars
        // gives cutChars 100, and a newline at index 130 drops 131 chars.
        if (text.length <= maxDisplayedChars) {
            return text
        }
        val cutChars = text.length - maxDisplayedChars
        val firstNewline = text.indexOf('\n', cutChars)
        val alignedCutStart = if (firstNewline >= 0) {
            firstNewline + 1
        } else {
            cutChars
        }
        val removedText = text.substring(0, alignedCutStart)
        val removedBytes = removedText.toByteArray(Charsets.UTF_8).size.toLong()
        startOffset += removedBytes
        return text.substring(alignedCutStart)
    }

    private fun renderPlaceholder(message: String) {
        val page = binding ?: return
        page.logContentText.text = message
    }

    /**
     * The exporting flag and the disabled button block a second export until the result is posted.
     * The button is re-enabled even after stop, but the message is shown only while active.
     */
    private fun exportLog() {
        if (exporting) {
            return
        }
        val executor = executorProvider() ?: run {
            onMessage(unavailableText)
            return
        }
        exporting = true
        binding?.logExportButton?.isEnabled = false
        executor.execute {
            // Any exception is reported as an EXPORT_FAILED result.
            val result = runCatching { logReader.exportLog() }.getOrElse {
                LogExportResult(success = false, reason = LogExportFailure.EXPORT_FAILED)
            }
            handler.post {
                exporting = false
                binding?.logExportButton?.isEnabled = true
                if (!active) {
                    return@post
                }
                val message = when {
                    // A success with a blank path is checked against reason like a failure, and
                    // ends at exportFailedText unless the reason matches.
                    result.success && !result.destinationPath.isNullOrBlank() ->
                        exportSuccessText(result.destinationPath)

                    result.reason == LogExportFailure.EMPTY -> exportEmptyText
                    result.reason == LogExportFailure.NO_ACCESS -> unavailableText
                    else -> exportFailedText
                }
                onMessage(message)
            }
        }
    }

    private fun scrollToBottom(page: PageLogBinding) {
        // The scroll is posted so that fullScroll runs after the new text has been applied and can
        // reach the new bottom.
        page.logScrollView.post {
            page.logScrollView.fullScroll(View.FOCUS_DOWN)
        }
    }
}
