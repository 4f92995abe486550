package com.brivafen.wrap.config;

/** A button's configuration: its action ("5" scan, "98" bottom bar, "99" left drawer). */
public class ButtonItem {
    public String action;
}
