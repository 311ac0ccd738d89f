// Stand-in for com.lb.library.AESUtil (ijoysoft "lb library", not served by any registry).
// Its key is not known, so names written by the old encrypted scheme cannot be decoded: decrypt
// returns null and such files are not recognised.
package com.lb.library;

public class AESUtil {

    public static String decrypt(String text) {
        return null;
    }
}
