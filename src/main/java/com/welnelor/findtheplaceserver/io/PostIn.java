/*
 * Carries one round's result as a fixed value: the all-arguments constructor sets every field once
 * and the getters only read them. When the JSON is read, keys that match no field are skipped
 * instead of failing the read.
 */
package com.welnelor.findtheplaceserver.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One finished round as the app posts it to the score server; timestamp is in Unix seconds.
 * Jackson reads the fields through their getters, and fills them on read without setters.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class PostIn {

    /**
     * ScoreServer ranks a round by counting the rounds with a strictly higher score, so equal
     * scores share a rank.
     */
    int score;
    int distance;
    /**
     * ScoreServer copies this value into the timeNeeded of a toplist row.
     */
    int time;
    /**
     * In ScoreServer's lookups, level 0 selects every level of the category.
     */
    int level;
    String devId;
    String username;
    long timestamp;
    String category;
    List<LevelStats> stats;
    int timesPlayed;


    public PostIn() { }


    public PostIn(int score, int distance, int time, int level, String devId, String username, long timestamp, String category, List<LevelStats> stats, int timesPlayed) {

        this.score = score;
        this.distance = distance;
        this.time = time;
        this.level = level;
        this.devId = devId;
        this.username = username;
        this.timestamp = timestamp;
        this.category = category;
        this.stats = stats;
        this.timesPlayed = timesPlayed;

    }


    public int getScore() {
        return score;
    }


    public int getDistance() {
        return distance;
    }


    public int getTime() {
        return time;
    }


    public int getLevel() {
        return level;
    }


    public String getDevId() {
        return devId;
    }


    public String getUsername() {
        return username;
    }


    public long getTimestamp() {
        return timestamp;
    }


    public String getCategory() {
        return category;
    }


    public List<LevelStats> getStats() {
        return stats;
    }


    public int getTimesPlayed() {
        return timesPlayed;
    }


}
