package com.dorvatia.app.navigation;

/**
 * Entry of the navigation drawer: the fragment to show (title, class, arguments) and the drawable
 * id of its icon.
 */
public class NavDrawerItem extends FragmentNavItem {

    private int icon;

    public NavDrawerItem(String title, int icon, Class navClass) {
        super(title, navClass);
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
