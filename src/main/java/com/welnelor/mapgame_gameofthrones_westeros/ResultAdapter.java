package com.welnelor.mapgame_gameofthrones_westeros;

/**
 * ShowResultActivity keeps a field of this type and calls nothing on it.
 */
public class ResultAdapter {
}
