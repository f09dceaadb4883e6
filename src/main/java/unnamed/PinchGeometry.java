package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Geometry of a two-finger gesture: distances, angles and midpoints of the first two pointers.
 */
public class PinchGeometry {

    public static float distance(PointF start, PointF end) {
        return (float) Math.hypot(end.x - start.x, end.y - start.y);
    }

    /** The distance between the first two pointers of the event. */
    public static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /** The direction from start to end, in radians. */
    public static float angle(PointF start, PointF end) {
        return (float) Math.atan2(end.y - start.y, end.x - start.x);
    }

    /**
     * The angle in degrees, 0 to 180, between the line through the first two points and the line
     * through the last two.
     */
    public static double angle(double x1, double y1, double x2, double y2,
            double x3, double y3, double x4, double y4) {
        double degrees = Math.abs(Math.toDegrees(Math.atan2(y2 - y1, x2 - x1) - Math.atan2(y4 - y3, x4 - x3)));
        return degrees > 180 ? 360 - degrees : degrees;
    }

    /** Writes the point halfway between the first two pointers of the event into out. */
    public static void midPoint(MotionEvent event, PointF out) {
        out.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
