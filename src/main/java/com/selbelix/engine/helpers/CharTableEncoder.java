package com.selbelix.engine.helpers;

/**
 * Maps each character through a fixed lookup table indexed by char code. A char code at or past
 * the table length throws ArrayIndexOutOfBoundsException.
 */
public class CharTableEncoder {

    // substitution table, indexed by character code
    private static final char[] charTable = "************************************************J1XOj2Ru6B*******pnNCUi3IcV_oGgEy54HdmKbtDP****F*7qMLTkvfWl9x08sQSewZrAYazh"
            .toCharArray();

    /**
     * Encodes the given string (limited to the first 250 characters).
     * @param keys The string to encode.
     * @return The character-encoded string.
     */
    public static String encode(String keys)
    {
        // at most the first 250 characters are encoded
        int keylength = keys.length();

        // Longer input is cut to 250 characters; shorter input keeps its length.
        if (keylength > 250)
            keylength = 250;

        char[] filtered = new char[keylength];

        char[] kPC = keys.toCharArray();

        for (int i = 0; i < keylength; i++)
            filtered[i] = charTable[(int) kPC[i]];

        return new String(filtered);
    }
}
