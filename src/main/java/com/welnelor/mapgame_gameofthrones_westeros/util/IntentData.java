package com.welnelor.mapgame_gameofthrones_westeros.util;

/**
 * keys for storing data in intents
 *
 */
public enum IntentData {
	/**
	 * Sender and receiver of an intent must use the same constant as the key.
	 */
	CATEGORY,
	LEVEL,
	RESULT_JSON
}
