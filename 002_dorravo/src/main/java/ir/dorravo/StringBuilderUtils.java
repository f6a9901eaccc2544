package ir.dorravo;

/**
 * Helper for creating a {@link StringBuilder} that starts with a given string.
 */

public final class StringBuilderUtils {

    /**
     * @param v string initializer to start building from
     * @return new instance of StringBuilder using <b><i>v</i></b> as first block
     */
    public static StringBuilder newBuilder(String v) {
        // A null v is appended as the four characters "null".
        return new StringBuilder().append(v);
    }
}
