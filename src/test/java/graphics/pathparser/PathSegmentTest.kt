/*
 * Tests PathSegment, which replays SVG-style path commands into an android.graphics.Path, by
 * comparing exact bounds from computeBounds. It covers absolute and relative lines, close
 * commands, smooth cubic and quadratic curves checked against hand-built reference paths, and arcs
 * whose radii are too small for their endpoints.
 */
package graphics.pathparser

import android.graphics.Path
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathSegmentTest {

    private fun seg(type: Char, vararg values: Float) = PathSegment(type, values)

    private fun bounds(vararg segments: PathSegment) = bounds(Path().also { PathSegment.drawPath(arrayOf(*segments), it) })

    private fun bounds(path: Path) = RectF().also { path.computeBounds(it, true) }

    @Test
    fun drawsAbsoluteLinesAndClose() {
        assertEquals(RectF(10f, 10f, 20f, 20f), bounds(seg('M', 10f, 10f), seg('L', 20f, 10f, 20f, 20f), seg('Z')))
    }

    @Test
    fun relativeCommandsStartFromThePenAndCloseReturnsToTheSubpathStart() {
        assertEquals(RectF(5f, 5f, 15f, 15f), bounds(seg('m', 5f, 5f), seg('h', 10f), seg('v', 10f), seg('l', -10f, 0f), seg('z')))
        // After z the pen is back at (5, 5): the next relative line ends at (0, 0).
        assertEquals(RectF(0f, 0f, 15f, 15f), bounds(seg('m', 5f, 5f), seg('h', 10f), seg('v', 10f), seg('z'), seg('l', -5f, -5f)))
    }

    @Test
    fun smoothCurvesReflectThePreviousControlPoint() {
        val cubic = Path().apply { moveTo(0f, 0f); cubicTo(0f, 10f, 10f, 10f, 10f, 0f); cubicTo(10f, -10f, 20f, -10f, 20f, 0f) }
        // s reflects the control point (10, 10) about the pen (10, 0) to (10, -10). Its relative
        // values are offset from (10, 0), giving (20, -10) and (20, 0), which is the reference's
        // second cubic.
        assertEquals(bounds(cubic), bounds(seg('M', 0f, 0f), seg('C', 0f, 10f, 10f, 10f, 10f, 0f), seg('s', 10f, -10f, 10f, 0f)))
        val quad = Path().apply { moveTo(0f, 0f); quadTo(5f, 10f, 10f, 0f); quadTo(15f, -10f, 20f, 0f) }
        // T reflects the control point (5, 10) about (10, 0) to (15, -10).
        assertEquals(bounds(quad), bounds(seg('M', 0f, 0f), seg('Q', 5f, 10f, 10f, 0f), seg('T', 20f, 0f)))
    }

    @Test
    fun arcRadiiTooSmallForTheEndpointsAreScaledUp() {
        // Radii of 1 cannot span the 20 units between the endpoints, so they scale up to 10 and
        // the arc becomes a half circle 20 wide and 10 tall.
        val arc = bounds(Path().also { it.moveTo(0f, 0f); PathSegment.drawArc(it, 0f, 0f, 20f, 0f, 1f, 1f, 0f, false, true) })
        assertEquals(20f, arc.width(), 0.1f)
        assertEquals(10f, arc.height(), 0.1f)
        assertEquals(arc, bounds(seg('M', 0f, 0f), seg('A', 1f, 1f, 0f, 0f, 1f, 20f, 0f)))
    }
}
