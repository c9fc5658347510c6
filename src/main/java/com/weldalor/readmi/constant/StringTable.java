/*
 * Holds four fixed strings. Each call parses a decimal literal into a BigInteger and turns its
 * two's-complement byte array into a String with the platform default charset. Nothing is cached,
 * so every call does the parsing and allocation again.
 */
package com.weldalor.readmi.constant;

import java.math.BigInteger;

public final class StringTable {

    public static String firstConstant() {
        // 固定常量值
        return new String(new BigInteger("39081218532878933813191804140023193311360672604714031", 10).toByteArray());
    }

    public static String secondConstant() {
        // 固定常量值
        return new String(new BigInteger("536923503782817732893130154225971300", 10).toByteArray());
    }

    public static String thirdConstant() {
        // 固定常量值
        return new String(new BigInteger("1278952539659903685149364466308458551667592592340589639189462925589809", 10).toByteArray());
    }

    public static String fourthConstant() {
        // 固定常量值
        return new String(new BigInteger("327411850152935343489516935137184813584056212270253227748930837800625523", 10).toByteArray());
    }
}
