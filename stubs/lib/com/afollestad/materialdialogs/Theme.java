package com.afollestad.materialdialogs;

/**
 * Stand-in for Material Dialogs' Theme (the library is served only built on android.support): the dialog colours.
 */
public enum Theme {
    LIGHT,
    DARK
}
