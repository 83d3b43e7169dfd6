/*
 * Stand-in for the vendor's commercial JIDE licence check, which no registry serves; written from
 * this program's calls. It holds no keys and accepts none: it only reports that the key was not
 * verified.
 */
package com.jidesoft.utils;

public class Lm {
    public static void verifyLicense(String company, String product, String key) {
        System.err.println("JIDE licence key for " + product + " (" + company + ") not verified: stand-in library");
    }
}
