/*
 * Extends a Question2 with the player's outcome: distance, time, picked coordinates and a score.
 * The constructor that copies a Question2 derives the score through calculateScore, while the
 * other constructors take the score as given or leave it at zero.
 */
package com.welnelor.mapgame_gameofthrones_westeros;

public class Result2 extends Question2 {

    public static final int MAXIMUM_KM_OFFSET = 1000;
    public static final int MAXIMUM_SCORE = 2000;
    public static final int SUBTRACTION_PER_SECOND = 6;
    int distance;
    int time;
    int score;
    double pickedLat;
    double pickedLon;


    public Result2() {
    }


    public Result2( Question2 q, int distance, int time, double pickedLat, double pickedLon ) {
        // Copies the question's fields, including its id, through the parent constructor.
        super(q.id, q.question, q.explanation, q.answerCity, q.category);

        this.distance = distance;
        this.time = time;
        this.score = calculateScore( time, distance );
        this.pickedLat = pickedLat;
        this.pickedLon = pickedLon;

    }


    public Result2(String question, String explanation, City2 answerCity,
                   Category category, int distance, int score, int time ) {

        // The id is fixed at 0 in this constructor and the next one.
        super(0, question, explanation, answerCity, category);
        this.distance = distance;
        this.score = score;
        this.time = time;

    }


    public Result2(String question, String explanation, City2 answerCity,
                   Category category) {

        super(0, question, explanation, answerCity, category);

    }


    public int getDistance() {
        return distance;
    }


    public void setDistance(int distance) {
        this.distance = distance;
    }


    public int getScore() {
        return score;
    }


    public void setScore(int score) {
        this.score = score;
    }


    public int getTime() {
        return time;
    }


    public void setTime(int time) {
        this.time = time;
    }


    /**
     * Starts at MAXIMUM_SCORE, loses 2 points per unit of distance and SUBTRACTION_PER_SECOND per
     * second, and never goes below zero; e.g. distance 300 and time 20 give 2000 - 600 - 120 =
     * 1280, while distance 1000 gives 0 at any time.
     */
    public static int calculateScore(int time, int distanceFrom) {
        int score = (int) (-2f * distanceFrom + MAXIMUM_SCORE);
        score -= (time * SUBTRACTION_PER_SECOND);

        if (score < 0) {
            score = 0;
        }
        return score;
    }


    public double getPickedLat() {
        return pickedLat;
    }


    public void setPickedLat(double pickedLat) {
        this.pickedLat = pickedLat;
    }


    public double getPickedLon() {
        return pickedLon;
    }


    public void setPickedLon(double pickedLon) {
        this.pickedLon = pickedLon;
    }


}
