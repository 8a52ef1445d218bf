/*
 * Gathers the app's shared Kotlin helpers, which keep no state apart from the constant markers and
 * language pairs in the companion. invokeOnCompletion rereads a TaskSupport's state in a loop and
 * swaps it by compare-and-set: an empty state becomes a node or a chain, an existing chain gets
 * the node added, and a finished or cancelling task has its handler called at once. foldCopies and
 * updateUndispatchedFrame work on coroutine contexts and stack frames. decodeHex and encodeHex are
 * inverses, the two dialogs share one window setup, and applyLanguage returns a context for a
 * chosen language.
 */
package com.bumptech.glide

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import contexts.ContextFolds
import app.install.DismissClickListener
import app.install.HistoryStore
import app.install.LinkClickListener
import jobs.CancellingHandlerNode
import jobs.CancellingNode
import jobs.ChildNode
import jobs.CopyingFoldStep
import jobs.DispatchedFrame
import jobs.EmptyState
import jobs.FailedState
import jobs.FinishingState
import jobs.InactiveNodeChain
import jobs.IncompleteState
import jobs.NoOpHandle
import jobs.NodeChain
import jobs.Task
import jobs.TaskCancelledException
import jobs.TaskHandle
import jobs.TaskNode
import jobs.TaskSupport
import jobs.UndispatchedFrame
import jobs.UndispatchedMarker
import org.dratelin.store.R
import values.ValueSlot
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.Ref

/**
 * Static helpers for task registration, coroutine context merging, hex conversion, and the points,
 * VIP and language setup used by the app.
 */
abstract class Helpers {
    abstract fun i(): Boolean

    abstract fun k()

    companion object {
        // Each constant is a separate HistoryStore created once when the class loads, and the name
        // string is the only argument that differs among them.
        @JvmField val COMPLETING_ALREADY: HistoryStore = HistoryStore(16, "COMPLETING_ALREADY")
        @JvmField val COMPLETING_WAITING_CHILDREN: HistoryStore = HistoryStore(16, "COMPLETING_WAITING_CHILDREN")
        @JvmField val COMPLETING_RETRY: HistoryStore = HistoryStore(16, "COMPLETING_RETRY")
        @JvmField val TOO_LATE_TO_CANCEL: HistoryStore = HistoryStore(16, "TOO_LATE_TO_CANCEL")
        @JvmField val SEALED: HistoryStore = HistoryStore(16, "SEALED")
        // Shared empty states: false marks an inactive task with no handlers, true an active one.
        @JvmField val EMPTY_INACTIVE: EmptyState = EmptyState(false)

        // invokeOnCompletion replaces an active EmptyState with the node itself, and an inactive
        // one with an InactiveNodeChain before it adds the node.
        @JvmField val EMPTY_ACTIVE: EmptyState = EmptyState(true)
        @JvmField val NO_DECISION: HistoryStore = HistoryStore(16, "NO_DECISION")
        // Pairs of language code and display name. "in" is the older code for Indonesian that
        // java.util.Locale has historically reported.
        @JvmField val LANGUAGES: Array<Array<String>> = arrayOf(
            arrayOf("en", "English"),
            arrayOf("vi", "Tiếng Việt"),
            arrayOf("zh", "中文"),
            arrayOf("ja", "日本語"),
            arrayOf("ko", "한국어"),
            arrayOf("ru", "Русский"),
            arrayOf("es", "Español"),
            arrayOf("fr", "Français"),
            arrayOf("de", "Deutsch"),
            arrayOf("pt", "Português"),
            arrayOf("ar", "العربية"),
            arrayOf("th", "ไทย"),
            arrayOf("in", "Bahasa Indonesia"),
        )

        @JvmField val j: ValueSlot = ValueSlot(0)

        @JvmField val k: ValueSlot = ValueSlot(1)

        // job must be a TaskSupport; any other Task makes the cast throw ClassCastException before
        // anything is cancelled.
        @JvmStatic
        fun cancel(job: Task) {
            // Cancels the task with an exception that carries the task's own message and the task
            // itself.
            val task = job as TaskSupport
            task.cancelWith(TaskCancelledException(task.cancellationMessage(), null, task))
        }

        // Reverse of encodeHex: a string of 2n hex digits gives n bytes, so an empty string gives
        // an empty array and "FF" gives the single byte -1.
        @JvmStatic
        fun decodeHex(hex: String): ByteArray {
            // Each byte takes two digits, so an odd length cannot be decoded.
            if (hex.length % 2 != 0) {
                throw IllegalArgumentException("Expected a string of even length")
            }
            val length = hex.length / 2
            val bArr = ByteArray(length)
            for (i in 0 until length) {
                // Character.digit accepts both upper and lower case and returns -1 for a non-hex
                // character.
                val digit = Character.digit(hex[i * 2], 16)
                val digit2 = Character.digit(hex[(i * 2) + 1], 16)
                // A bad character in any pair throws before the method returns, so callers never
                // get a partly decoded array.
                if (digit == -1 || digit2 == -1) {
                    throw IllegalArgumentException("input is not hexadecimal")
                }
                // For example, "0aff" gives the bytes 10 and -1 (0xff as a signed byte).
                bArr[i] = ((digit * 16) + digit2).toByte()
            }
            return bArr
        }

        // Writes each byte as exactly two lowercase digits, so the result is twice as long as the
        // input and decodeHex turns it back into the same bytes.
        @JvmStatic
        fun encodeHex(bytes: ByteArray): String {
            // The capacity is the exact final length, two characters per byte.
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // Masking with 255 turns a negative byte into 0..255, so -1 becomes 255 and is
                // written "ff".
                val i = b.toInt() and 255
                // i / 16 selects the high digit and i % 16 the low one, so 10 gives 0 and 10 and
                // is written "0a".
                sb.append("0123456789abcdef"[i / 16])
                sb.append("0123456789abcdef"[i % 16])
            }
            return sb.toString()
        }

        /** Adds [added] to [context], running the copy fold steps when either side needs them. */
        @JvmStatic
        fun foldCopies(
            context: CoroutineContext,
            added: CoroutineContext,
            isNewCoroutine: Boolean,
        ): CoroutineContext {
            // Both checks run before any merging, because together they choose between the plain
            // plus and the copying path.
            val hasCopyable = context.fold(false, ContextFolds.HAS_COPYABLE_ELEMENTS)
            val addedHasCopyable = added.fold(false, ContextFolds.HAS_COPYABLE_ELEMENTS)
            // Fast path: with no copyable elements on either side, plain plus is enough.
            if (!hasCopyable && !addedHasCopyable) {
                return context.plus(added)
            }
            // CopyingFoldStep can change leftover, so the elements of added that are still
            // unmerged are read back from it afterwards.
            val leftover = Ref.ObjectRef<CoroutineContext>()
            leftover.element = added
            // The fold starts from EmptyCoroutineContext and passes every element of context
            // through CopyingFoldStep, which also gets isNewCoroutine.
            val folded =
                context.fold<CoroutineContext>(EmptyCoroutineContext, CopyingFoldStep(leftover, isNewCoroutine))
            // When added had nothing copyable, leftover is appended as CopyingFoldStep left it,
            // without a second fold.
            if (addedHasCopyable) {
                // Copyable elements still left in added are copied here before they are appended.
                leftover.element =
                    leftover.element.fold<CoroutineContext>(EmptyCoroutineContext, ContextFolds.COPY_REMAINING)
            }
            // With plus, an element from the right side replaces one with the same key on the
            // left.
            return folded.plus(leftover.element)
        }

        /**
         * Registers [handler] on [job]. Bit 1 of [mask] turns off [onCancelling],
         * bit 2 makes the handler run at once when the job is already done.
         */
        @JvmStatic
        fun invokeOnCompletion(
            job: Task,
            onCancelling: Boolean,
            handler: TaskNode,
            mask: Int,
        ): TaskHandle {
            var cancellingOnly = onCancelling
            // Bit 1 overrides onCancelling, so the handler is only called on completion.
            if ((mask and 1) != 0) {
                cancellingOnly = false
            }

            // For example, mask 3 clears onCancelling and sets invokeImmediately, while mask 0
            // keeps onCancelling and never calls the handler from inside this method.
            val invokeImmediately = (mask and 2) != 0
            // A Task that is not a TaskSupport makes this cast throw ClassCastException.
            val task = job as TaskSupport
            // A handler that is already a CancellingNode is used as is and is not wrapped again.
            val node: TaskNode = if (cancellingOnly) {
                (handler as? CancellingNode) ?: CancellingHandlerNode(handler)
            } else {
                handler
            }
            // owner is set before the loop, so it is set even when the task has already finished
            // and NoOpHandle is returned.
            node.owner = task

            // The state can change between reading it and swapping it, so each failed attempt
            // rereads the state and starts over.
            while (true) {
                // Every pass starts from a fresh read, so a state seen on an earlier pass is never
                // reused after continue.
                val state = task.currentState()
                // A task with no handlers yet. If it is active, the node itself becomes the state.
                if (state is EmptyState) {
                    if (state.active) {
                        val updater = TaskSupport.STATE
                        var added: Boolean
                        // Retry the swap as long as nobody else changed the state
                        while (true) {
                            if (updater.compareAndSet(task, state, node)) {
                                added = true
                                break
                            }
                            // The inner loop gives up only after another thread has replaced this
                            // state.
                            if (updater.get(task) !== state) {
                                added = false
                                break
                            }
                        }
                        // A failed swap falls through to continue, and the next pass sees whatever
                        // state replaced the empty one, such as a node or a chain.
                        if (added) {
                            return node
                        }
                        continue
                    }
                    // An inactive empty task first becomes a chain that keeps its inactive flag.
                    // The node is added on the next pass.
                    val list = NodeChain()
                    var update: Any = list
                    if (!state.active) {
                        update = InactiveNodeChain(list)
                    }
                    // The swap is retried while the state is still the same empty one. Once it
                    // differs, whether this thread or another changed it, the outer loop reads it
                    // again.
                    do {
                        val updater = TaskSupport.STATE
                    } while (!updater.compareAndSet(task, state, update) && updater.get(task) === state)
                    continue
                }
                // The task is already complete. No node is stored, and the handler gets the
                // failure cause, or null when the task did not fail.
                if (state !is IncompleteState) {
                    if (invokeImmediately) {
                        // handler is called directly rather than node, so a CancellingHandlerNode
                        // wrapper made above is never invoked for a finished task.
                        handler.invoke((state as? FailedState)?.cause)
                    }
                    // NoOpHandle.INSTANCE is returned whether or not the handler ran, since no
                    // node was stored.
                    return NoOpHandle.INSTANCE
                }
                val list = state.nodeChain()
                // A single stored node has no chain yet. It is promoted to one and the loop
                // retries.
                if (list == null) {
                    // The state is cast to TaskNode, so an IncompleteState that has no chain has
                    // to be a single node for this to succeed.
                    task.promoteSingleNode(state as TaskNode)
                    continue
                }
                // result and rootCause keep these defaults unless the FinishingState branch below
                // changes them.
                var result: TaskHandle = NoOpHandle.INSTANCE

                var rootCause: Throwable? = null

                // Handlers that do not want cancellation, and states that are not finishing, skip
                // the lock and go straight to addNode.
                if (cancellingOnly && state is FinishingState) {
                    var retry = false
                    // Locking the state keeps the root cause and the chain consistent while the
                    // node is added.
                    synchronized(state) {
                        rootCause = state.rootCause()
                        // A ChildNode is still added during cancellation, as long as the task is
                        // not completing.
                        if (rootCause == null || (handler is ChildNode && !state.isCompleting())) {
                            // A false result means the state changed under us, so the loop
                            // retries.
                            if (!task.addNode(state, list, node)) {
                                retry = true
                            } else {
                                // With no root cause the task is not cancelling, and the node is
                                // returned at once. With a root cause the node was added as a
                                // child, and rootCause still drives the branch below.
                                if (rootCause == null) {
                                    return node
                                }
                                result = node
                            }
                        }
                    }
                    // The retry happens after the lock is released, so the next pass rereads the
                    // state without holding the old state's monitor.
                    if (retry) {
                        continue
                    }
                }

                // The task is already cancelling. The result is the node if it was added as a
                // child, otherwise NoOpHandle.
                if (rootCause != null) {
                    if (invokeImmediately) {
                        // The handler gets the root cause here. Unless it was added as a child, it
                        // is not stored and is not called again.
                        handler.invoke(rootCause)
                    }
                    return result
                }

                // Fails only if the state changed, in which case the loop retries.
                if (task.addNode(state, list, node)) {
                    return node
                }
            }
        }

        // Shows the dialog and returns at once: cost and balance appear with the pts label, and
        // the three buttons get their listeners before show().
        @JvmStatic
        fun showPointsRequiredDialog(
            context: Context,
            cost: Int,
            balance: Int,
        ) {
            val dialog = Dialog(context)
            // A window feature has to be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            // Inflating with a null parent drops the root's layout params, so the window size is
            // set explicitly below.
            val view =
                LayoutInflater.from(context).inflate(R.layout.dialog_points_required, null)
            dialog.setContentView(view)

            // The transparent background leaves only the layout's own background visible instead
            // of the default dialog frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog is 40% of the screen width, for example 432 px on a 1080 px wide screen.
            val dialogWidth = (context.resources.displayMetrics.widthPixels * 0.4).toInt()
            dialog.window!!.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

            // !! turns a view id missing from the layout into a NullPointerException while the
            // dialog is built, before it shows.
            val tvCost = view.findViewById<TextView>(R.id.tvCostValue)!!
            val tvBalance = view.findViewById<TextView>(R.id.tvBalanceValue)!!
            val btnBuy = view.findViewById<Button>(R.id.btnBuyPoints)!!
            val btnVip = view.findViewById<Button>(R.id.btnUpgradeVipAlt)!!
            val btnClose = view.findViewById<Button>(R.id.btnPointsClose)!!

            val ptsLabel = context.getString(R.string.pts)
            // With cost 50 the text is "50 " followed by the pts string.
            tvCost.text = "$cost $ptsLabel"
            tvBalance.text = "$balance $ptsLabel"

            // The balance is red only when it is below the cost. An equal balance shows as enough.
            val color = if (balance < cost) "#F44336" else "#4CAF50"
            // For cost 50, a balance of 49 turns red while 50 or more stays green.
            tvBalance.setTextColor(Color.parseColor(color))

            btnBuy.setOnClickListener(LinkClickListener(context, dialog, 0))

            btnVip.setOnClickListener(LinkClickListener(context, dialog, 1))

            btnClose.setOnClickListener(DismissClickListener(dialog, 0))
            dialog.show()
        }

        // Builds the same window as showPointsRequiredDialog: no title, cancelable by back or by a
        // touch outside, a transparent background and 40% of the screen width.
        @JvmStatic
        fun showVipRequiredDialog(context: Context) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_required, null)
            dialog.setContentView(view)

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dialogWidth = (context.resources.displayMetrics.widthPixels * 0.4).toInt()
            dialog.window!!.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

            val btnUpgradeVip = view.findViewById<Button>(R.id.btnUpgradeVip)!!
            val btnClose = view.findViewById<Button>(R.id.btnVipClose)!!

            btnUpgradeVip.setOnClickListener(LinkClickListener(context, dialog, 2))

            btnClose.setOnClickListener(DismissClickListener(dialog, 1))
            dialog.show()
        }

        // Callers have to use the returned context to load strings in language. A LANGUAGES code
        // such as "vi" gives a locale with that language and no country.
        @JvmStatic
        fun applyLanguage(
            context: Context,
            language: String,
        ): Context {
            val locale = Locale(language)
            // This changes the default locale for the whole process, not just the returned
            // context.
            Locale.setDefault(locale)
            // The configuration is copied, so the resources of the given context are not modified.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }

        /** Finds the undispatched frame above [continuation] and stores the context and value it must restore. */
        @JvmStatic
        fun updateUndispatchedFrame(
            continuation: Continuation<*>,
            context: CoroutineContext,
            oldValue: Any?,
        ): UndispatchedFrame? {
            var undispatched: UndispatchedFrame? = null
            // Frames can only be walked when the continuation is a stack frame and the context
            // carries the undispatched marker.
            if (continuation !is CoroutineStackFrame) {
                return null
            }
            if (context.get(UndispatchedMarker.KEY) == null) {
                return null
            }
            // The walk moves to callerFrame before testing, so continuation itself is never
            // returned even if it is an UndispatchedFrame, and a DispatchedFrame continuation ends
            // the loop at once.
            var frame: CoroutineStackFrame = continuation
            // The walk goes up through caller frames. It stops at a dispatched frame, at the top
            // of the chain, or at the first undispatched frame, which is the one returned.
            while (frame !is DispatchedFrame) {
                frame = frame.callerFrame ?: break
                if (frame is UndispatchedFrame) {
                    undispatched = frame
                    break
                }
            }
            if (undispatched != null) {
                // The saved context and value are kept on this frame for it to restore later.
                undispatched.threadState.set(Pair(context, oldValue))
            }
            // null here means no undispatched frame came before a dispatched frame or the top of
            // the chain, and in that case nothing was stored.
            return undispatched
        }
    }
}
