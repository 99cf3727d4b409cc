package elvitec.com.noteandmotion.tools;

import java.util.regex.Pattern;

/**
 * Checks of what the user types in the account screens.
 */
public class DataUtils {

    /** Type 1: an e-mail address. */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Type 3: a password of 6 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /**
     * Null first always gives false, even when second is also null, so argument order matters.
     */
    public static boolean isequals(String first, String second) {
        return first != null && first.equals(second);
    }

    /**
     * Whether the value has the form of its type: 1 an e-mail address, 3 a password. Other types
     * have no rule here and are refused.
     */
    public static boolean validVaule(String value, int type) {
        if (value == null) {
            return false;
        }
        switch (type) {
            case 1:
                return EMAIL.matcher(value).matches();
            case 3:
                // "abc123" passes. "abc12" is too short, and "abc_123" fails on the underscore.
                return PASSWORD.matcher(value).matches();
            default:
                return false;
        }
    }
}
