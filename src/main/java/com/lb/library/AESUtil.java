// AES helper of the app's own "lb library", written from its one caller (MediaScanner). The key of
// the old encrypted file-name scheme is not in the sources, so such names cannot be decoded: decrypt
// returns null and those files are not recognised.
package com.lb.library;

public class AESUtil {

    public static String decrypt(String text) {
        return null;
    }
}
