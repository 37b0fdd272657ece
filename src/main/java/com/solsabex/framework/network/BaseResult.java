package com.solsabex.framework.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.HttpURLConnection;

/**
 * Base of every parsed API response. The envelope is {"code": "...", "message": "...", "data": ...};
 * subclasses call super.parse and then read their payload.
 */
public class BaseResult implements Serializable {

    public static final String CODE_SUCCESS = "0";

    private int statusCode;
    private String errorCode;
    private String message;
    private String rawJson;

    public BaseResult() {
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        rawJson = json.toString();
        errorCode = json.optString("code", null);
        message = json.optString("message", null);
    }

    /**
     * Parses text saved earlier; text that is not a JSON object leaves the result unchanged.
     */
    public void parseJson(String text) {
        try {
            parse(new JSONObject(text));
        } catch (JSONException e) {
        }
    }

    /**
     * True when the HTTP status was OK and the server answered with the success code.
     */
    public boolean isAvailable() {
        return statusCode == HttpURLConnection.HTTP_OK && CODE_SUCCESS.equals(errorCode);
    }

    /**
     * The server's result code, or null when no envelope was read.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRawJson() {
        return rawJson;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
