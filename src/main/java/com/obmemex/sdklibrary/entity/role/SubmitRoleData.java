package com.obmemex.sdklibrary.entity.role;

import com.obmemex.sdklibrary.entity.request.SubmitRequest;

/**
 * Role data the game submits. dataType is one of "createRole", "enterGame", "levelUp",
 * "logout" and must not be null; role_level must be numeric.
 */
public class SubmitRoleData extends SubmitRequest {

    private String create_time;
    /**
     * Must be set to one of the four names in the class comment before submitting; null is not
     * accepted.
     */
    private String dataType;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
