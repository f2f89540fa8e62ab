package com.welbera.util.view.sortlistview;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin (no tones, no spaces); other characters are kept.
 */
public class CharacterParser {

	private static CharacterParser instance;
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** The full pinyin of text, e.g. "翠湖小区" gives "cuihuxiaoqu". */
	public String getSpelling(String text) {
		return transliterator.transliterate(text).replace(" ", "");
	}
}
