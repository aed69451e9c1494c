/*
 * Plain data holder for one map place: coordinates, a category code and the texts shown for it,
 * each with a getter and setter. It is not Serializable, so unlike the other model classes it
 * cannot be put in an intent extra as it is.
 */
package com.br.daldatia.objects;

/**
 * A place on the map, read from assets/json/adresses.json. category selects the marker icon and
 * the filter.
 */
public class MarkerInfo {

    /**
     * Stored as given, with no range check on latitude or longitude.
     */
    private double latitude;
    private double longitude;
    private int category;
    /**
     * Any text field left unset is null, since none has a default.
     */
    private String address;
    private String name;
    private String phone;
    private String website;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
