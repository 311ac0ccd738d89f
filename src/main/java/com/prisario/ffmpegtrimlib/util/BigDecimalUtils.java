/*
 * Divides two numbers through BigDecimal, built from each operand's decimal string, and returns a
 * float rounded away from zero; a zero divisor returns 0 instead of throwing. Example: divide_5(1,
 * 3) gives 0.33334 and divide_long(1, 3) gives 0.34.
 */
package com.prisario.ffmpegtrimlib.util;

import java.math.BigDecimal;

public class BigDecimalUtils {

    public static float divide_5(float a,float b) {
        if (b == 0) {
            return 0.0f;
        }
        String aS = String.valueOf(a);
        String bs = String.valueOf(b);
        BigDecimal bigDecimalA = new BigDecimal(aS);
        BigDecimal bigDecimalB = new BigDecimal(bs);
        return bigDecimalA.divide(bigDecimalB, 5, BigDecimal.ROUND_UP).floatValue();
    }

    public static float divide_long(long a,long b) {
        if (b == 0) {
            return 0.0f;
        }
        String aS = String.valueOf(a);
        String bs = String.valueOf(b);
        BigDecimal bigDecimalA = new BigDecimal(aS);
        BigDecimal bigDecimalB = new BigDecimal(bs);
        return bigDecimalA.divide(bigDecimalB, 2, BigDecimal.ROUND_UP).floatValue();
    }



}
