/*
 * Carries ranking figures for one result: rank and percent-better value within a level and over
 * all levels, plus a Toplist. The fields are package-private, so Jackson maps them through the
 * accessors, giving property names such as levelRankFromScore and totalRankFromScore rather than
 * the field names. Unknown JSON properties are ignored on read.
 */
package com.welnelor.findtheplaceserver.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true  )
public class PostOut {

    int levelRank;
    float percentBetterLevel;
    int totalRank;
    float percentBetterTotal;
    Toplist toplist;


    public PostOut() { }


    /**
     * Stores the values unchanged; no rank or percentage is worked out here.
     */
    public PostOut(int levelRankFromScore, float percentBetterLevel, int totalRankFromScore, float percentBetterTotal, Toplist toplist) {

        this.levelRank = levelRankFromScore;
        this.percentBetterLevel = percentBetterLevel;
        this.totalRank = totalRankFromScore;
        this.percentBetterTotal = percentBetterTotal;
        this.toplist = toplist;

    }


    public int getLevelRankFromScore() {
        return levelRank;
    }


    public void setLevelRankFromScore(int levelRankFromScore) {
        this.levelRank = levelRankFromScore;
    }


    public float getPercentBetterLevel() {
        return percentBetterLevel;
    }


    public void setPercentBetterLevel(float percentBetterLevel) {
        this.percentBetterLevel = percentBetterLevel;
    }


    public int getTotalRankFromScore() {
        return totalRank;
    }


    public void setTotalRankFromScore(int totalRankFromScore) {
        this.totalRank = totalRankFromScore;
    }


    public float getPercentBetterTotal() {
        return percentBetterTotal;
    }


    public void setPercentBetterTotal(float percentBetterTotal) {
        this.percentBetterTotal = percentBetterTotal;
    }


    public Toplist getToplist() {
        return toplist;
    }


    public void setToplist(Toplist toplist ) {
        this.toplist = toplist;
    }


}
