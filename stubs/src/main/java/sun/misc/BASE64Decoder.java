/*
 * Stand-in for JDK 8's sun.misc.BASE64Decoder, gone from JDK 17, which the first commit's tests
 * use: it hands on to java.util.Base64.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        return Base64.getMimeDecoder().decode(data);
    }
}
