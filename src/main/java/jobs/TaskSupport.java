/*
 * Runs a task's life cycle on one volatile state field, changed by compare-and-set in retry loops.
 * Whichever of complete or cancelWith swaps first wins, and the other then returns. Handlers sit
 * in the state itself: a single node directly, or a NodeChain that addNode extends under the
 * chain's lock. cancelWith passes through FinishingState, runs the cancelling handlers, then sets
 * FailedState and runs every handler. complete swaps in Unit and runs all handlers with a null
 * cause.
 */
package jobs;

import com.bumptech.glide.Helpers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;

/**
 * A task and its state. While it runs the state is an IncompleteState: an EmptyState, a single
 * TaskNode, a NodeChain (InactiveNodeChain before it starts) or, while cancelling, a
 * FinishingState. Once done it is a FailedState, or Unit when it completed normally.
 */
public class TaskSupport implements Task {
    /**
     * Gives atomic compare-and-set on the volatile state field, which must keep this name.
     */
    public static final AtomicReferenceFieldUpdater<TaskSupport, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(TaskSupport.class, Object.class, "state");

    private volatile Object state;

    public TaskSupport(boolean active) {
        state = active ? Helpers.EMPTY_ACTIVE : Helpers.EMPTY_INACTIVE;
    }

    public final Object currentState() {
        return state;
    }

    public String cancellationMessage() {
        return "Job was cancelled";
    }

    /** Replaces a single stored node by a chain that holds it. */
    public final void promoteSingleNode(TaskNode node) {
        NodeChain list = new NodeChain();
        list.nodes.add(node);
        // If the state is no longer node, the new chain is dropped and the state stays as it is.
        STATE.compareAndSet(this, node, list);
    }

    /** Adds node to list, unless the state is no longer expect. */
    public final boolean addNode(Object expect, NodeChain list, TaskNode node) {
        // Completion replaces the state before it reads the chain under the same lock, so a node
        // is either added in time to run or refused.
        synchronized (list) {
            // Compared by identity, so any state change since the caller read expect refuses the
            // node.
            if (state != expect) {
                return false;
            }
            list.nodes.add(node);
            return true;
        }
    }

    /** Cancels the task: the cancelling handlers run first, then all handlers with the cause. */
    public final void cancelWith(Throwable cause) {
        while (true) {
            Object current = state;
            // Finished states are not IncompleteState, and a FinishingState means cancelling has
            // begun, so repeat calls do nothing.
            if (!(current instanceof IncompleteState) || current instanceof FinishingState) {
                return;
            }
            NodeChain list = ((IncompleteState) current).nodeChain();
            // An EmptyState or a single node has no chain, so one is built that holds the node if
            // there is one.
            if (list == null) {
                list = new NodeChain();
                if (current instanceof TaskNode) {
                    list.nodes.add((TaskNode) current);
                }
            }
            FinishingState finishing = new FinishingState(list, cause);
            if (!STATE.compareAndSet(this, current, finishing)) {
                continue;
            }
            for (TaskNode node : nodesOf(list)) {
                if (node instanceof CancellingNode) {
                    node.invoke(cause);
                }
            }
            synchronized (finishing) {
                finishing.completing = true;
            }
            // A plain write is enough here: complete and cancelWith leave a FinishingState alone,
            // and addNode only changes the chain.
            state = new FailedState(cause);
            // This runs all nodes, including the cancelling ones again; CancellingHandlerNode
            // keeps its handler to one call.
            notifyCompletion(finishing, cause);
            return;
        }
    }

    /** Completes the task normally: every handler runs with a null cause. */
    public final void complete() {
        while (true) {
            Object current = state;
            if (!(current instanceof IncompleteState) || current instanceof FinishingState) {
                return;
            }
            if (STATE.compareAndSet(this, current, Unit.INSTANCE)) {
                notifyCompletion(current, null);
                return;
            }
        }
    }

    private static void notifyCompletion(Object previous, Throwable cause) {
        NodeChain list = ((IncompleteState) previous).nodeChain();
        if (list != null) {
            for (TaskNode node : nodesOf(list)) {
                node.invoke(cause);
            }
        } else if (previous instanceof TaskNode) {
            ((TaskNode) previous).invoke(cause);
        }
    }

    /**
     * Copied under the chain's lock, so handlers run without holding it.
     */
    private static ArrayList<TaskNode> nodesOf(NodeChain list) {
        synchronized (list) {
            return new ArrayList<>(list.nodes);
        }
    }
}
