/*
 * Hashes the UTF-8 bytes of a text with SHA-256 and returns the 32-byte digest as 64 lowercase hex
 * characters. The four-part overload joins its parts, with the int in decimal, before hashing.
 */
package com.obbevel.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex SHA-256 digests of request and score texts.
 */
public class Hasher {

    public static String hash(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // A negative byte such as -1 prints as ff, because the formatter treats byte values as
            // unsigned for %x.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String hash(String prefix, String name, int value, String suffix) throws NoSuchAlgorithmException {
        // Plain concatenation with no separator, so ("a", "bc") and ("ab", "c") hash alike when
        // value and suffix match.
        return hash(prefix + name + value + suffix);
    }
}
