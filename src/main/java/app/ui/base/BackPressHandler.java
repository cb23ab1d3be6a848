/*
 * Lets a component consume a back press and report through its result whether it did.
 */
package app.ui.base;

public interface BackPressHandler {

    boolean handleBackPress();

}
