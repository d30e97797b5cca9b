// Stand-in for the outside base class util.BaseByteArray (not served by any registry), which
// classes in com.google.android.gms.common extend. Only the members those classes use.
package util;

/**
 * Holds a byte array; subclasses override b() to supply their own bytes.
 */
public abstract class BaseByteArray {

    private final byte[] bytes;

    protected BaseByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    protected byte[] b() {
        return bytes;
    }
}
