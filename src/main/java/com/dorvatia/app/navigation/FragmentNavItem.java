/*
 * Holds a drawer title together with a class and an optional argument Bundle, exposing them only
 * through getters.
 */
package com.dorvatia.app.navigation;

import android.os.Bundle;

public class FragmentNavItem {

	private Class navClass;
	private Bundle arguments;
	private String title;
	
	public FragmentNavItem(String title, Class navClass)
	{
		// Delegates with null arguments, so getArguments returns null for items built this way.
		this(title, navClass, null);
	}

	public FragmentNavItem(String title, Class navClass, Bundle args)
	{
		super();
		this.navClass = navClass;
		this.arguments = args;
		this.title = title;
	}

    public Class getNavClass()
    {
        return navClass;
    }
    
	public String getTitle() {
		return title;
	}
	public Bundle getArguments() {
		return arguments;
	}

}
