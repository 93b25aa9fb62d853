/*
 * The two question kinds; the value decides how Question2 words its prompt.
 */
package com.welnelor.mapgame_gameofthrones_westeros;

public enum Category {
    QUESTIONS, CITIES
}
