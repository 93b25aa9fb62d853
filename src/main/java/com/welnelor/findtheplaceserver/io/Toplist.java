/*
 * Pairs a category and level with an ordered list of ToplistEntry items; unknown JSON properties
 * are skipped when Jackson reads it.
 */
package com.welnelor.findtheplaceserver.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Toplist {

    String category;
    int level;

    List<ToplistEntry> entries;


    /**
     * Leaves entries null, so addEntry throws until setEntries supplies a list.
     */
    public Toplist() {
    }


    /**
     * Keeps the given list itself, so later changes to that list show in this Toplist.
     */
    public Toplist(String category, int level, List<ToplistEntry> entries) {
        this.category = category;
        this.level = level;
        this.entries = entries;
    }


    /**
     * Starts with an empty ArrayList so addEntry can be called right away.
     */
    public Toplist(String category, int level) {
        this.category = category;
        this.level = level;
        this.entries = new ArrayList<ToplistEntry>();
    }


    public String getCategory() {
        return category;
    }


    public void setCategory(String category) {
        this.category = category;
    }


    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    public List<ToplistEntry> getEntries() {
        return entries;
    }


    public void setEntries(List<ToplistEntry> entries) {
        this.entries = entries;
    }


    public void addEntry(ToplistEntry entry) {
        entries.add(entry);
    }


}
