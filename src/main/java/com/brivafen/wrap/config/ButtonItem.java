/*
 * Holds the action code that Utils.doBtnAction compares as a string.
 */
package com.brivafen.wrap.config;

public class ButtonItem {
    public String action;
}
