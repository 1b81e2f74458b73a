package com.velbeto.encryptlib;

/**
 * Stand-in for the maker's separate string-hiding library, which can't be had. It decodes
 * nothing: the values handed to it are already plain, so it gives back what it is given.
 */
public final class StringEncryptionUtil {

    public static String decrypt(String value) {
        return value;
    }
}
