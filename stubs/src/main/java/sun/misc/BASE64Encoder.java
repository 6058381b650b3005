/*
 * Stand-in for JDK 8's sun.misc.BASE64Encoder, gone from JDK 17, which the first commit's tests
 * use: it hands on to java.util.Base64.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
