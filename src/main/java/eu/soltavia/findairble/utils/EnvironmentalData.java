/*
 * Carries one snapshot of outdoor weather, pollen and air-pollution readings, together with where
 * they were taken, as a Serializable bean with a getter and setter per field. Every value is a
 * boxed Double that stays null until its setter is called. No setter checks ranges or keeps the
 * coordinates paired.
 */
package eu.soltavia.findairble.utils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; changing its fields
 * or public methods makes previously serialized instances unreadable.
 */
public class EnvironmentalData implements Serializable {
    /**
     * Current weather icon id.
     */
    private Double weatherIcon;
    /**
     * Current outside temperature.
     */
    private Double temp;
    /**
     * Current outside relative humidity.
     */
    private Double humidity;
    /**
     * Current outside pressure.
     */
    private Double pressure;
    /**
     * Current outside grass pollen concentration.
     */
    private Double grass;
    /**
     * Current outside tree pollen concentration.
     */
    private Double tree;
    /**
     * Current outside ragweed pollen concentration.
     */
    private Double ragweed;
    /**
     * Current outside mold spores concentration.
     */
    private Double mold;
    /**
     * Current outside wind speed.
     */
    private Double windSpeed;
    /**
     * Current outside wind direction.
     */
    private Double windDirections;
    /**
     * Longitude of the last measurement.
     */
    private Double longitude;
    /**
     * Latitude of the last measurement.
     */
    private Double latitude;

    /**
     * No unit or scale is fixed here; the value is stored exactly as passed to setAirQuality.
     */
    private Double airQuality;

    /**
     * Outside sulfur dioxide measurement.
     */
    private Double so2;
    /**
     * As with the other readings, no2, pm10 and pm25 have no unit fixed here and are stored as
     * given.
     */
    private Double no2;
    private Double pm10;
    private Double pm25;
    /**
     * Outside ozone concentration.
     */

    private Double o3;

    /**
     * Stored as given by setUv; nothing bounds it.
     */
    private Double uv;

    /**
     * Getters return the stored object itself, so an unset reading comes back as null, and
     * unboxing it to double throws NullPointerException.
     */
    public Double getAirQuality() {
        return airQuality;
    }

    public Double getGrass() {
        return grass;
    }

    public Double getHumidity() {
        return humidity;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getMold() {
        return mold;
    }

    public Double getNo2() {
        return no2;
    }

    public Double getO3() {
        return o3;
    }

    public Double getPm10() {
        return pm10;
    }

    public Double getPm25() {
        return pm25;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getRagweed() {
        return ragweed;
    }

    public Double getSo2() {
        return so2;
    }

    public Double getTemp() {
        return temp;
    }

    public Double getTree() {
        return tree;
    }

    public Double getUv() {
        return uv;
    }

    public Double getWeatherIcon() {
        return weatherIcon;
    }

    public Double getWindDirections() {
        return windDirections;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    /**
     * Setters accept null, which clears a reading back to unset.
     */
    public void setAirQuality(Double airQuality) {
        this.airQuality = airQuality;
    }

    public void setGrass(Double grass) {
        this.grass = grass;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    /**
     * Latitude and longitude are set separately; nothing ensures that both come from the same
     * measurement.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMold(Double mold) {
        this.mold = mold;
    }

    public void setNo2(Double no2) {
        this.no2 = no2;
    }

    public void setO3(Double o3) {
        this.o3 = o3;
    }

    public void setPm10(Double pm10) {
        this.pm10 = pm10;
    }

    public void setPm25(Double pm25) {
        this.pm25 = pm25;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setRagweed(Double ragweed) {
        this.ragweed = ragweed;
    }

    public void setSo2(Double so2) {
        this.so2 = so2;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }

    public void setTree(Double tree) {
        this.tree = tree;
    }

    public void setUv(Double uv) {
        this.uv = uv;
    }

    public void setWeatherIcon(Double weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setWindDirections(Double windDirections) {
        this.windDirections = windDirections;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }
}
