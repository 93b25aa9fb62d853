/*
 * Groups a round's Result2 list with the level and category it was played in; the constructor sets
 * all three fields and the getters only return them, with no setters to change them later.
 */
package com.welnelor.mapgame_gameofthrones_westeros;

import java.util.List;

/**
 * The results of one round, passed from MainActivity to ShowResultActivity as JSON.
 */
public class Results2 {

    List<Result2> results;
    int level;
    Category category;


    public Results2() {
    }


    public Results2(List<Result2> results, int level, Category category) {

        this.results = results;
        this.level = level;
        this.category = category;

    }


    public List<Result2> getResults() {
        return results;
    }


    public int getLevel() {
        return level;
    }


    public Category getCategory() {
        return category;
    }


}
