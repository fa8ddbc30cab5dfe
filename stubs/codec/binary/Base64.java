package codec.binary;

/**
 * Stand-in for a repackaged copy of Apache commons-codec's Base64 (top-level package
 * {@code codec.binary}) that the first commit's AppUtil calls but that did not come with the
 * sources. It hands on to org.apache.commons.codec.binary.Base64, which the build has, and
 * offers only the two members AppUtil uses. Encoding is the one-line form (no line breaks).
 */
public class Base64 {

    private Base64() {
    }

    public static byte[] encodeBase64(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
    }

    public static byte[] decodeBase64(byte[] base64Data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(base64Data);
    }
}
