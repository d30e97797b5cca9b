// Stand-in for the outside helper bytes.ByteEncoderUtil (not served by any registry), used by the
// classes in com.google.android.gms.common. Only the members those classes use.
package bytes;

import java.nio.charset.StandardCharsets;

/**
 * Turns a string into its UTF-8 bytes.
 */
public final class ByteEncoderUtil {

    private ByteEncoderUtil() {
    }

    public static byte[] encode(String value) {
        return toBytes(value);
    }

    public static byte[] toBytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
