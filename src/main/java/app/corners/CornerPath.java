/*
 * Keeps only a start point, the latest end point and two shadow angles. reset puts both points at
 * (0, startY), and lineTo overwrites the end point, so earlier segments are not remembered.
 */
package app.corners;

/**
 * Records a path drawn from a start point with straight lines, and the angles its shadow starts
 * and ends at.
 */
public final class CornerPath {
  private float startX;
  private float startY;
  private float endX;
  private float endY;
  private float startShadowAngle;
  private float endShadowAngle;

  /** Starts a new path at (0, startY). */
  public void reset(float startY, float startShadowAngle, float endShadowAngle) {
    this.startX = 0.0F;
    this.startY = startY;
    this.endX = 0.0F;
    // The end starts equal to the start, giving a zero-length path until lineTo is called.
    this.endY = startY;
    this.startShadowAngle = startShadowAngle;
    this.endShadowAngle = endShadowAngle;
  }

  public void lineTo(float x, float y) {
    this.endX = x;
    this.endY = y;
  }
}
