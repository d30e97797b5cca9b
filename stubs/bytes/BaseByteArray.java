// Stand-in for the outside base class bytes.BaseByteArray (not served by any registry), which the
// classes in com.google.android.gms.common extend. Only the members those classes use.
package bytes;

/**
 * Holds a byte array; subclasses override the accessors that supply their own bytes.
 */
public abstract class BaseByteArray {

    private final byte[] bytes;

    protected BaseByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    protected byte[] b() {
        return bytes;
    }

    protected byte[] getBytes() {
        return bytes;
    }

    protected byte[] computeBytes() {
        return bytes;
    }

    protected byte[] defaultBytes() {
        return bytes;
    }

    protected byte[] getDefaultBytes() {
        return defaultBytes();
    }

    protected byte[] emptyBytes() {
        return new byte[0];
    }
}
