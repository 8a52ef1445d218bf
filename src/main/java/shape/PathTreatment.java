package shape;

/**
 * The base of the treatments that draw a shape's edges and corners.
 */
public abstract class PathTreatment {
}
