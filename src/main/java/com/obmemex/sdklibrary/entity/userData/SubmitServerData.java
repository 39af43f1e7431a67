/*
 * Plain holder of the server a user picked: user id, server id and name, and a timestamp. Each is
 * a String with a getter and setter, and nothing is checked on set.
 */
package com.obmemex.sdklibrary.entity.userData;

/**
 * The server the player chose, as the game submits it.
 */
public class SubmitServerData {

    private String uid;
    private String server_id;
    private String server_name;
    /**
     * Text, not a number, so its unit and format are whatever the caller puts in.
     */
    private String timestamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
