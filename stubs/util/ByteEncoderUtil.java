// Stand-in for the outside helper util.ByteEncoderUtil (not served by any registry), used by
// classes in com.google.android.gms.common. Only the member those classes use.
package util;

import java.nio.charset.StandardCharsets;

/**
 * Turns a string into its UTF-8 bytes.
 */
public final class ByteEncoderUtil {

    private ByteEncoderUtil() {
    }

    public static byte[] toBytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
