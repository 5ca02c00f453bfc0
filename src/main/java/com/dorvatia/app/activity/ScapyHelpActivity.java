package com.dorvatia.app.activity;

/**
 * Interface pour une activity affichant l'aide de scrapy.
 */
public interface ScapyHelpActivity {
	/** Afficher l'aide de scrapy. */
	void showScapyHelp();
	/** Masquer l'aide de scrapy. */
	void hideScapyHelp();

}
