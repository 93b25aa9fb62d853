/*
 * Holds toplists keyed first by category string and then by integer level, so a full lookup gives
 * one Toplist and a category lookup gives all of its levels. Readers return null when the outer
 * map, the category or the level is missing, while addToplists creates a category's inner map the
 * first time that category is added.
 */
package com.welnelor.findtheplaceserver.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties( ignoreUnknown = true )
public class AllToplists {


    HashMap<String,HashMap<Integer,Toplist>> toplists;


    /**
     * The category argument is not stored; only the given map is kept, as the same reference.
     */
    public AllToplists( String category, HashMap<String,HashMap<Integer,Toplist>> toplists  ) {
        this.toplists = toplists;
    }


    public AllToplists() {
        this.toplists = new HashMap<String,HashMap<Integer,Toplist>>();
    }


    public HashMap<String,HashMap<Integer,Toplist>> getToplists() {
        return toplists;
    }


    public void setToplists(HashMap<String,HashMap<Integer,Toplist>>toplists) {
        this.toplists = toplists;
    }

    /**
     *
     * @return - HashMap representing all toplists for one category.
     */
    public HashMap<Integer, Toplist> getToplist(String category ) {

        return this.toplists == null ? null : this.toplists.get(category );

    }

    public Toplist getToplist(String category, int level ) {

        Toplist toplist = null;

        if( this.toplists != null ) {

            HashMap<Integer, Toplist> toplistCat = this.toplists.get( category );

            if( toplistCat != null ) {

                toplist = toplistCat.get( level );

            }

        }

        return toplist;
    }


    /**
     * Needs a non-null outer map; adding a level that already exists for the category replaces its
     * earlier Toplist.
     */
    public void addToplists(String category, int level, Toplist toplist ) {

        if( !toplists.containsKey( category )) {

            HashMap<Integer, Toplist> levelsToplist = new HashMap<Integer, Toplist>();
            levelsToplist.put( level, toplist );
            toplists.put( category, levelsToplist);

        }else {

            toplists.get(category).put( level, toplist );

        }

    }


}
