/*
 * Read-only holder of a user's profile, login token, premium and promo state and diamond total,
 * filled by Gson through reflection; the fields have getters and no setters, so new values come
 * only from parsing a fresh response.
 */
package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * A user as mapped by Gson from the user JSON of the API. Only read by callers.
 */
public class User {

    /**
     * Primitive fields default to 0 or false when the key is absent, so a missing id or points
     * value cannot be told from a real zero.
     */
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String username;
    @Expose
    private String dob;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String country;
    @Expose
    private String phone;
    @Expose
    private String email;
    @Expose
    private String gender;
    @Expose
    private int points;
    @Expose
    private int downloads_count;
    // unix timestamps in seconds
    @Expose
    private Integer created_at;
    /**
     * An Integer like created_at, so an absent value stays null and unboxing it into an int throws
     * NullPointerException.
     */
    @Expose
    private Integer updated_at;
    /**
     * A String, so it stays null when the response leaves it out.
     */
    @Expose
    private String authentication_token;
    @Expose
    private boolean facebook_register;
    @Expose
    private String facebook_id;
    @Expose
    private boolean is_premium;
    @Expose
    private boolean is_promo_on;
    @Expose
    private String promo_code;
    @Expose
    private String operator;
    @Expose
    private boolean has_applied_promo;
    @Expose
    private int promo_days;
    @Expose
    private int total_diamonds;
    /**
     * An int, so an absent expiry reads as 0, the same as a real zero.
     */
    @Expose
    private int expiry_date;
    @Expose
    private boolean subscription_is_active;
    @Expose
    private String message;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getDob() {
        return dob;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public int getPoints() {
        return points;
    }

    public int getDownloads_count() {
        return downloads_count;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public Integer getUpdated_at() {
        return updated_at;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }

    /**
     * Boolean getters keep the get prefix and the JSON names, so callers write getIs_premium()
     * rather than isPremium().
     */
    public boolean getFacebook_register() {
        return facebook_register;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public boolean getIs_premium() {
        return is_premium;
    }

    public boolean getIs_promo_on() {
        return is_promo_on;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getOperator() {
        return operator;
    }

    public boolean getHas_applied_promo() {
        return has_applied_promo;
    }

    public int getPromo_days() {
        return promo_days;
    }

    public int getTotal_diamonds() {
        return total_diamonds;
    }

    public int getExpiry_date() {
        return expiry_date;
    }

    public boolean getSubscription_is_active() {
        return subscription_is_active;
    }

    public String getMessage() {
        return message;
    }
}
