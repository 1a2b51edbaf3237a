package app.text;

/**
 * Appends each part to the builder in order and returns the builder's whole text.
 */
public class StringConcat {
    public static String concat(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
