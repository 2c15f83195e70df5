/*
 * Writes a message as one line to standard output.
 */
package com.soldalix.utils;

public class Syso
{
    public static void info(String message) {
        System.out.println(message);
    }
}
