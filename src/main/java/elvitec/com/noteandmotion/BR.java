/*
 * Holds a single integer constant, _all, set to 0.
 */
package elvitec.com.noteandmotion;

public class BR {
    public static final int _all = 0;
}
