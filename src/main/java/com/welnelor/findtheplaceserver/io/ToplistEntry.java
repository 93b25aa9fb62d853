package com.welnelor.findtheplaceserver.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of a level's toplist, and the personal best the app stores for a level.
 * Jackson reads the fields through their getters, and fills them on read without setters.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ToplistEntry {

    int rank;
    String name;
    String devId;
    int score;
    int distance;
    int timeNeeded;


    /**
     * Jackson needs the no-argument constructor to deserialize.
     */
    public ToplistEntry() { }


    public ToplistEntry(int rank, String name, String devId, int score, int distance, int timeNeeded) {

        this.rank = rank;
        this.name = name;
        this.devId = devId;
        this.score = score;
        this.distance = distance;
        this.timeNeeded = timeNeeded;

    }


    public int getRank() {
        return rank;
    }


    public String getName() {
        return name;
    }


    public String getDevId() {
        return devId;
    }


    public int getScore() {
        return score;
    }


    public int getDistance() {
        return distance;
    }


    public int getTimeNeeded() {
        return timeNeeded;
    }


}
