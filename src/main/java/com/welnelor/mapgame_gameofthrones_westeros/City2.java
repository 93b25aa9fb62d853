package com.welnelor.mapgame_gameofthrones_westeros;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A place on the map. x and y are pixels of the big map (MainActivity.BIG_MAP_WIDTH x
 * BIG_MAP_HEIGHT); all fields travel inside Results2 as JSON.
 */
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY )
public class City2 {

    int x;
    int y;
    double lat;
    double lon;
    String cityName;
    String state;
    String stateCode;


    public City2() {
    }


    public City2(int x, int y, double lat, double lon, String cityName, String state, String stateCode) {

        this.x = x;
        this.y = y;
        this.lat = lat;
        this.lon = lon;
        this.cityName = cityName;
        this.state = state;
        this.stateCode = stateCode;

    }


    /**
     * Position on the shown map, whose pixels are mapsRatio big-map pixels each. For example, x
     * 664 with mapsRatio 2.0 gives 332.
     */
    public int getPosX(double mapsRatio) {
        return (int) (x / mapsRatio);
    }


    public int getPosY(double mapsRatio) {
        return (int) (y / mapsRatio);
    }


    public String getCityName() {
        return cityName;
    }


    public String getStateCode() {
        return stateCode;
    }


    public double getLat() {
        return lat;
    }


    public double getLon() {
        return lon;
    }


}
