/*
 * Prints the name of every charset the JVM reports, one per line, each followed by a byte array
 * decoded with that charset.
 */
package ku.hao.fun.app.soft;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class test {
    public static void main(String[] args) throws UnsupportedEncodingException {
        for (final String s : Charset.availableCharsets().keySet()) {
            System.out.println(s + " " + new String("".getBytes(), s));
        }
    }
}
