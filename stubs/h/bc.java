// Stand-in for the outside base class h.bc (not served by any registry), which classes in
// com.google.android.gms.common extend. Only the members those classes use.
package h;

/**
 * Holds a byte array; subclasses override b() to supply their own bytes.
 */
public abstract class bc {

    private final byte[] bytes;

    protected bc(byte[] bytes) {
        this.bytes = bytes;
    }

    protected byte[] b() {
        return bytes;
    }
}
