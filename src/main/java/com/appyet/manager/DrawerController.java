package com.appyet.manager;

/**
 * The lock of the navigation drawer. The main screen has no drawer (its module list is the home screen), so the
 * lock is only kept.
 */
public class DrawerController {

    public boolean isLocked;

    public void setDrawerLocked(boolean locked) {
        // Only stored; no drawer view is locked or unlocked here.
        isLocked = locked;
    }
}
