package elvitec.com.noteandmotion.entry;

/**
 * A touch or pen sample on the canvas, with the time it was taken in milliseconds.
 */
public class Point {

    public final float x;
    public final float y;
    public final long time;

    public Point(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    /**
     * Pixels per millisecond from the earlier point to this one; 0 when no time passed.
     */
    public float velocityFrom(Point start) {
        long elapsed = time - start.time;
        // A start later than this point also gives 0, so the result is never negative.
        if (elapsed <= 0) {
            return 0f;
        }
        // From (0,0) at t=0 to (30,40) at t=10, the distance is 50, so the speed is 5 pixels per
        // millisecond.
        return (float) Math.hypot(x - start.x, y - start.y) / elapsed;
    }
}
