package graphics.pathparser;

import android.graphics.Path;
import android.util.Log;

import java.util.Arrays;

/**
 * One path command letter plus its numbers. params may hold several back-to-back groups, each as
 * long as the command needs.
 */
public final class PathSegment {

  public char type;
  public final float[] params;

  public PathSegment(char type, float[] params) {
    this.type = type;
    this.params = params;
  }

  /**
   * params is copied, so edits to this segment's numbers leave obj unchanged.
   */
  public PathSegment(PathSegment obj) {
    this.type = obj.type;
    final float[] ps = obj.params;
    this.params = Arrays.copyOf(ps, ps.length);
  }

  /**
   * Appends the given path segments to {@code output}.
   *
   * @param desc the segments to append
   * @param output the path that receives the segments
   */
  public static void drawPath(PathSegment[] desc, Path output) {
    // Pen state lives in current between segments and in locals within one. output is only
    // appended to, never reset.
    int i, j;
    final int p_length = 6;
    // current holds pen x, y, last control x, y and subpath start x, y. All start at 0, so a
    // leading relative command is measured from the origin.
    float[] current = new float[p_length];
    float cX = 0;
    float cY = 0;
    float ctrlPointX = 0;
    float ctrlPointY = 0;
    float cSegmentStartX = 0;
    float cSegmentStartY = 0;
    // Starting at 'm' makes a leading s, S, t or T use the pen as its first control point.
    char previousCmd = 'm';

    for (i = 0; i < desc.length; i++) {
      PathSegment s = desc[i];
      char cmd = s.type;
      cX = current[0];
      cY = current[1];
      ctrlPointX = current[2];
      ctrlPointY = current[3];
      cSegmentStartX = current[4];
      cSegmentStartY = current[5];
      float reflectiveCtrlPointX;
      float reflectiveCtrlPointY;

      // dataLeft is the count of numbers per group and the stride of the loop below. params.length
      // must be a multiple of it, or the last group reads past the array end. Letters with no case
      // keep 2 and draw nothing.
      int dataLeft = 2;

      switch (cmd) {
        case 'A':
        case 'a':
          dataLeft = 7;
          break;
        case 'C':
        case 'c':
          dataLeft = 6;
          break;
        case 'H':
        case 'h':
        case 'V':
        case 'v':
          dataLeft = 1;
          break;
        case 'L':
        case 'l':
        case 'M':
        case 'm':
          dataLeft = 2;
          break;
        case 'Q':
        case 'q':
        case 'S':
        case 's':
          dataLeft = 4;
          break;
        // Z takes no numbers and leaves dataLeft at 2. Any params it carries match no case below
        // and are skipped.
        case 'Z':
        case 'z':
          output.close();
          // Path is closed here, but we need to move the pen to the
          // closed position. So we cache the segment's starting position,
          // and restore it here.
          cX = cSegmentStartX;
          cY = cSegmentStartY;
          ctrlPointX = cSegmentStartX;
          ctrlPointY = cSegmentStartY;
          output.moveTo(cX, cY);
          break;
      }
      // Uppercase cases use absolute coordinates and lowercase ones add to the pen. Every case
      // must update cX and cY so the next group starts from the new pen.
      for (j = 0; j < s.params.length; j += dataLeft) {
        switch (cmd) {
          case 'A':
            drawArc(
                output,
                cX,
                cY,
                s.params[j + 5],
                s.params[j + 6],
                s.params[j + 0],
                s.params[j + 1],
                s.params[j + 2],
                s.params[j + 3] != 0,
                s.params[j + 4] != 0);
            cX = s.params[j + 5];
            cY = s.params[j + 6];
            ctrlPointX = cX;
            ctrlPointY = cY;
            break;
          case 'C':
            output.cubicTo(
                s.params[j + 0],
                s.params[j + 1],
                s.params[j + 2],
                s.params[j + 3],
                s.params[j + 4],
                s.params[j + 5]);
            cX = s.params[j + 4];
            cY = s.params[j + 5];
            ctrlPointX = s.params[j + 2];
            ctrlPointY = s.params[j + 3];
            break;
          case 'H':
            output.lineTo(s.params[j + 0], cY);
            cX = s.params[j + 0];
            break;
          case 'V':
            output.lineTo(cX, s.params[j + 0]);
            cY = s.params[j + 0];
            break;
          case 'L':
            output.lineTo(s.params[j + 0], s.params[j + 1]);
            cX = s.params[j + 0];
            cY = s.params[j + 1];
            break;
          case 'M':
            cX = s.params[j + 0];
            cY = s.params[j + 1];
            // Pairs after the first are drawn as lines, and only the first pair sets the subpath
            // start that Z returns to.
            if (j > 0) {
              output.lineTo(cX, cY);
            } else {
              output.moveTo(cX, cY);
              cSegmentStartX = cX;
              cSegmentStartY = cY;
            }
            break;
          case 'Q':
            output.quadTo(
                s.params[j + 0], s.params[j + 1],
                s.params[j + 2], s.params[j + 3]);
            ctrlPointX = s.params[j + 0];
            ctrlPointY = s.params[j + 1];
            cX = s.params[j + 2];
            cY = s.params[j + 3];
            break;
          case 'a':
            drawArc(
                output,
                cX,
                cY,
                s.params[j + 5] + cX,
                s.params[j + 6] + cY,
                s.params[j + 0],
                s.params[j + 1],
                s.params[j + 2],
                s.params[j + 3] != 0,
                s.params[j + 4] != 0);
            cX += s.params[j + 5];
            cY += s.params[j + 6];
            ctrlPointX = cX;
            ctrlPointY = cY;
            break;
          case 'c':
            output.rCubicTo(
                s.params[j + 0], s.params[j + 1],
                s.params[j + 2], s.params[j + 3],
                s.params[j + 4], s.params[j + 5]);
            // The control point is made absolute before the pen moves, since it is relative to the
            // old pen.
            ctrlPointX = cX + s.params[j + 2];
            ctrlPointY = cY + s.params[j + 3];
            cX += s.params[j + 4];
            cY += s.params[j + 5];
            break;
          case 'h':
            output.rLineTo(s.params[j + 0], 0);
            cX += s.params[j + 0];
            break;
          case 'v':
            output.rLineTo(0, s.params[j + 0]);
            cY += s.params[j + 0];
            break;
          case 'l':
            output.rLineTo(s.params[j + 0], s.params[j + 1]);
            cX += s.params[j + 0];
            cY += s.params[j + 1];
            break;
          case 'm':
            cX += s.params[j + 0];
            cY += s.params[j + 1];
            if (j > 0) {
              output.rLineTo(s.params[j + 0], s.params[j + 1]);
            } else {
              output.rMoveTo(s.params[j + 0], s.params[j + 1]);
              cSegmentStartX = cX;
              cSegmentStartY = cY;
            }
            break;
          case 'q':
            output.rQuadTo(
                s.params[j + 0], s.params[j + 1],
                s.params[j + 2], s.params[j + 3]);
            ctrlPointX = cX + s.params[j + 0];
            ctrlPointY = cY + s.params[j + 1];
            cX += s.params[j + 2];
            cY += s.params[j + 3];
            break;
          case 't':
            // Draw a quadratic bezier where the start point is the current pen
            // position, the end point is specified, and the control point is the
            // reflective point based on the previous control point. If the
            // previous command was not q, Q, t or T, the control point is
            // coincident with the start point.
            reflectiveCtrlPointX = 0;
            reflectiveCtrlPointY = 0;
            if (previousCmd == 'q'
                || previousCmd == 't'
                || previousCmd == 'Q'
                || previousCmd == 'T') {
              // Here the reflection is kept relative to the pen: pen (10, 10) and last control (6,
              // 8) give offset (4, 2), stored back as control (14, 12).
              reflectiveCtrlPointX = cX - ctrlPointX;
              reflectiveCtrlPointY = cY - ctrlPointY;
            }
            output.rQuadTo(
                reflectiveCtrlPointX,
                reflectiveCtrlPointY,
                s.params[j + 0],
                s.params[j + 1]);
            ctrlPointX = reflectiveCtrlPointX + cX;
            ctrlPointY = reflectiveCtrlPointY + cY;
            cX += s.params[j + 0];
            cY += s.params[j + 1];
            break;
          case 's':
            // Draw a cubic bezier where the start point is the current pen
            // position, the end point is 2 parameters, and the control points
            // are: the reflective point based on the previous control point,
            // and the second point is 4 parameters in this sequence.
            //
            // If the previous command was not c, C, s or S, the control point is
            // coincident with the start point.
            reflectiveCtrlPointX = 0;
            reflectiveCtrlPointY = 0;
            if (previousCmd == 'c'
                || previousCmd == 's'
                || previousCmd == 'C'
                || previousCmd == 'S') {
              reflectiveCtrlPointX = cX - ctrlPointX;
              reflectiveCtrlPointY = cY - ctrlPointY;
            }
            output.rCubicTo(
                reflectiveCtrlPointX, reflectiveCtrlPointY,
                s.params[j + 0], s.params[j + 1],
                s.params[j + 2], s.params[j + 3]);
            ctrlPointX = cX + s.params[j + 0];
            ctrlPointY = cY + s.params[j + 1];
            cX += s.params[j + 2];
            cY += s.params[j + 3];
            break;
          case 'S':
            // Draw a cubic bezier where the start point is the current pen
            // position, the end point is the parameters 2 and 3, and the control
            // points are: the reflective point based on the previous control
            // point, and the point from parameters 0 and 1.
            //
            // If the previous command was not c, C, s or S, the control point is
            // coincident with the start point.
            reflectiveCtrlPointX = cX;
            reflectiveCtrlPointY = cY;
            if (previousCmd == 'c'
                || previousCmd == 's'
                || previousCmd == 'C'
                || previousCmd == 'S') {
              // The absolute reflection is the pen times two minus the last control: pen (10, 10)
              // and control (6, 8) give (14, 12).
              reflectiveCtrlPointX = cX * 2 - ctrlPointX;
              reflectiveCtrlPointY = cY * 2 - ctrlPointY;
            }
            output.cubicTo(
                reflectiveCtrlPointX, reflectiveCtrlPointY,
                s.params[j + 0], s.params[j + 1],
                s.params[j + 2], s.params[j + 3]);
            ctrlPointX = s.params[j + 0];
            ctrlPointY = s.params[j + 1];
            cX = s.params[j + 2];
            cY = s.params[j + 3];
            break;
          case 'T':
            // Draw a quadratic bezier where the start point is the current pen
            // position, the end point is the specified point, and the control
            // point is the reflective point based on the previous control point.
            // If the previous command was not q, Q, t or T, the control point is
            // coincident with the start point.
            reflectiveCtrlPointX = cX;
            reflectiveCtrlPointY = cY;
            if (previousCmd == 'q'
                || previousCmd == 't'
                || previousCmd == 'Q'
                || previousCmd == 'T') {
              reflectiveCtrlPointX = cX * 2 - ctrlPointX;
              reflectiveCtrlPointY = cY * 2 - ctrlPointY;
            }
            output.quadTo(
                reflectiveCtrlPointX, reflectiveCtrlPointY,
                s.params[j + 0], s.params[j + 1]);
            ctrlPointX = reflectiveCtrlPointX;
            ctrlPointY = reflectiveCtrlPointY;
            cX = s.params[j + 0];
            cY = s.params[j + 1];
            break;
        }
        // This is updated per group, so repeated groups of one smooth command chain their
        // reflections.
        previousCmd = cmd;
      }
      current[0] = cX;
      current[1] = cY;
      current[2] = ctrlPointX;
      current[3] = ctrlPointY;
      current[4] = cSegmentStartX;
      current[5] = cSegmentStartY;
      // It is set again here so a segment with no params, such as Z, still counts as the previous
      // command.
      previousCmd = desc[i].type;
    }
  }

  /**
   * Converts an elliptical arc to cubic Bezier segments and appends them to p.
   *
   * @param p The target for the cubic Bezier segments
   * @param cX The x coordinate of the start of the arc
   * @param cY The y coordinate of the start of the arc
   * @param x The x coordinate of the end of the arc
   * @param y The y coordinate of the end of the arc
   * @param a The radius in the x direction before rotation
   * @param b The radius in the y direction before rotation
   * @param rotation The x-axis-rotation of the arc in degrees
   * @param largeArc The large-arc flag of the arc
   * @param sweep The sweep flag of the arc
   */
  public static void drawArc(
      Path p,
      float cX,
      float cY,
      float x,
      float y,
      float a,
      float b,
      float rotation,
      boolean largeArc,
      boolean sweep) {
    // Convert degrees to radians
    double theta = Math.toRadians(rotation);
    double cosr = Math.cos(theta);
    double sinr = Math.sin(theta);
    double startX = cX;
    double startY = cY;
    double radiusX = a;

    // Start and end points, rotated back and scaled to a unit circle
    double x_ = (startY * sinr + startX * cosr) / radiusX;
    double radiusY = b;
    double y_ = (startY * cosr + -cX * sinr) / radiusY;
    double endY = y;
    double x1 = (endY * sinr + x * cosr) / radiusX;
    double y1 = (endY * cosr + -x * sinr) / radiusY;

    double ux = x_ - x1;
    double uy = y_ - y1;
    double cx_ = (x_ + x1) / 2.0;
    double cy_ = (y_ + y1) / 2.0;

    // Square of the distance between the scaled points
    double temp = uy * uy + ux * ux;
    if (temp == 0.0) {
      Log.w("PathParser", " Points are coincident");
      return;
    }

    // m is the squared distance from the midpoint to the center over the squared chord. A temp of
    // 1 gives 0.75, and a temp of 4 gives 0, which puts the center on the chord.
    double m = 1.0 / temp - 0.25;
    if (m < 0.0) {
      // The radii are too small; scale them up and retry.
      Log.w("PathParser", "Points are too far apart " + temp);
      // k scales the radii so the new chord is just under 2. A temp of 16 gives k of about
      // 2.00001, and the retry then finds m just above 0.
      float k = (float) (Math.sqrt(temp) / 1.99999);
      drawArc(p, cX, cY, x, y, a * k, b * k, rotation, largeArc, sweep);
      return;
    }
    double m2 = Math.sqrt(m);
    double mux = ux * m2;
    double muy = m2 * uy;

    // Pick the center that matches the flags
    if (largeArc == sweep) {
      cx_ = cx_ - muy;
      cy_ = cy_ + mux;
    } else {
      cx_ = cx_ + muy;
      cy_ = cy_ - mux;
    }

    double v1 = Math.atan2(y_ - cy_, x_ - cx_);
    double delta = Math.atan2(y1 - cy_, x1 - cx_) - v1;

    // This forces the sign of delta to match sweep, with true meaning increasing angle: a delta of
    // -π/2 with sweep true becomes 3π/2.
    if (sweep != delta >= 0) {
      if (delta > 0) {
        delta -= Math.PI * 2;
      } else {
        delta += Math.PI * 2;
      }
    }
    double cx = cx_ * radiusX;
    double cy = cy_ * radiusY;

    // Center of the ellipse in path coordinates
    double centerX = cx * cosr - cy * sinr;
    double centerY = cy * cosr + cx * sinr;

    // Split the arc into segments of at most a quarter turn
    int n = (int) Math.ceil(Math.abs(delta * 4.0 / Math.PI));

    double cosTheta = Math.cos(theta);
    double sinTheta = Math.sin(theta);
    double cosEta = Math.cos(v1);
    double sinEta = Math.sin(v1);
    // The tangent is the derivative of the rotated ellipse point with respect to the angle, not a
    // unit vector; k scales it.
    double negA = -radiusX;
    double aCos = negA * cosTheta;
    double bSin = radiusY * sinTheta;
    // Tangent at the start of the current segment
    double dx1 = aCos * sinEta - bSin * cosEta;
    double aSin = negA * sinTheta;
    double bCos = radiusY * cosTheta;
    double dy1 = cosEta * bCos + sinEta * aSin;
    double step = delta / n;

    for (int i = 0; i < n; i++) {
      double v2 = v1 + step;
      double sinv2 = Math.sin(v2);
      double cosv2 = Math.cos(v2);
      double x2 = radiusX * cosTheta * cosv2 + centerX - bSin * sinv2;
      double y2 = bCos * sinv2 + (radiusX * sinTheta * cosv2 + centerY);
      double dx2 = aCos * sinv2 - bSin * cosv2;
      double dy2 = cosv2 * bCos + sinv2 * aSin;
      double diff = v2 - v1;
      double tan = Math.tan(diff / 2.0);
      // k is the arm length for a cubic spanning angle diff: a diff of π/2 gives tan 1 and (√7 −
      // 1)/3 ≈ 0.549.
      double k = (Math.sqrt(tan * 3.0 * tan + 4.0) - 1.0) * Math.sin(diff) / 3.0;

      p.rLineTo(0.0F, 0.0F);
      // The first control runs from the segment start along its tangent, and the second runs back
      // from the end along the end tangent.
      p.cubicTo((float) (dx1 * k + startX), (float) (dy1 * k + startY), (float) (x2 - k * dx2),
          (float) (y2 - k * dy2), (float) x2, (float) y2);

      // The end point and end tangent carry over as the next segment's start, so no gaps open
      // between segments.
      v1 = v2;
      dy1 = dy2;
      dx1 = dx2;
      startX = x2;
      startY = y2;
    }
  }
}
