/*
 * Declares a single no-argument refresh action for implementers to define.
 */
package app.ui.base;

public interface Refreshable {

    void refresh();

}
