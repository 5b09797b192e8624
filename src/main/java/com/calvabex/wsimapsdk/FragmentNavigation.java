/*
 * Lets hosted fragments ask their activity to go back or open map settings.
 */
package com.calvabex.wsimapsdk;

public interface FragmentNavigation {
    void goToPreviousScreen();

    void showMapSettingsScreen();

}
