// Stand-in for the outside helper encoding.ByteEncoderUtil (not served by any registry), used by
// classes in com.google.android.gms.common. Only the member those classes use.
package encoding;

import java.nio.charset.StandardCharsets;

/**
 * Turns a string into its UTF-8 bytes.
 */
public final class ByteEncoderUtil {

    private ByteEncoderUtil() {
    }

    public static byte[] encode(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
