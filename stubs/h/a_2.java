// Stand-in for the outside helper h.a_2 (not served by any registry), used by classes in
// com.google.android.gms.common. Only the member those classes use.
package h;

import java.nio.charset.StandardCharsets;

/**
 * Turns a string into its UTF-8 bytes.
 */
public final class a_2 {

    private a_2() {
    }

    public static byte[] a(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
