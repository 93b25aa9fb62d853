/*
 * Carries one answered question inside a posted round: the device and category, the level and
 * question, the city with its coordinates, the picked point, and the distance, time, score and
 * timestamp of the answer. An instance is built either by the all-argument constructor or by
 * Jackson through the empty one, and it is read back through the getters. There are no setters, so
 * code outside this package cannot change the values after construction.
 */
package com.welnelor.findtheplaceserver.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One answered question of a posted round.
 * Jackson reads the fields through their getters, and fills them on read without setters.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class LevelStats {

    String devId;
    String category;
    int level;
    int questionId;
    String cityName;
    double lat;
    double lon;
    double pickedLat;
    double pickedLon;
    int distance;
    int time;
    int score;
    long timestamp;


    /**
     * Jackson needs the no-argument constructor to deserialize.
     */
    public LevelStats() { }


    /**
     * Arguments are positional in field order. lat, lon, pickedLat and pickedLon are all doubles,
     * and level, questionId, distance, time and score are all ints, so swapping two of them still
     * compiles and silently stores wrong values.
     */
    public LevelStats(String devId, String category, int level, int questionId, String cityName, double lat, double lon, double pickedLat, double pickedLon, int distance, int time, int score, long timestamp) {

        this.devId = devId;
        this.category = category;
        this.level = level;
        this.questionId = questionId;
        this.cityName = cityName;
        this.lat = lat;
        this.lon = lon;
        this.pickedLat = pickedLat;
        this.pickedLon = pickedLon;
        this.distance = distance;
        this.time = time;
        this.score = score;
        this.timestamp = timestamp;

    }


    public String getDevId() {
        return devId;
    }


    public String getCategory() {
        return category;
    }


    public int getLevel() {
        return level;
    }


    public int getQuestionId() {
        return questionId;
    }


    public String getCityName() {
        return cityName;
    }


    public double getLat() {
        return lat;
    }


    public double getLon() {
        return lon;
    }


    public double getPickedLat() {
        return pickedLat;
    }


    public double getPickedLon() {
        return pickedLon;
    }


    public int getDistance() {
        return distance;
    }


    public int getTime() {
        return time;
    }


    public int getScore() {
        return score;
    }


    public long getTimestamp() {
        return timestamp;
    }


}
