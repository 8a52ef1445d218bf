package jobs;

/**
 * The node that links a child task to its parent.
 */
public abstract class ChildNode extends CancellingNode {
}
