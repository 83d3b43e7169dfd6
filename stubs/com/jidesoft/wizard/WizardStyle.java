/*
 * Stand-in for the vendor's commercial wizard style setting, which no registry serves; written
 * from this program's calls. The stand-in wizard has one look, so the style is ignored.
 */
package com.jidesoft.wizard;

public class WizardStyle {
    public static void setStyle(int style) {
    }
}
