package com.obmemex.sdklibrary.entity;

import com.obmemex.sdklibrary.http.response.BaseResponse;

/**
 * Payload of the "init finish" event, handed to the game in SDKCallback.onInit.
 */
public class InitInfo extends BaseResponse {

    /**
     * MyGameMainActivity logs this value from onInit.
     */
    private String game_id;
    private String h5_game_url;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setH5_game_url(String h5_game_url) {
        this.h5_game_url = h5_game_url;
    }
}
