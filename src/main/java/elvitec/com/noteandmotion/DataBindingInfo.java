/*
 * Public class with no members or behaviour.
 */
package elvitec.com.noteandmotion;

public class DataBindingInfo {
}
