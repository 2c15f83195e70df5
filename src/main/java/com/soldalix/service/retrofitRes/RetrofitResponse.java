/*
 * Holds a message and an exist value, both as text, set only by the constructor. Each getter goes
 * through String.valueOf, so a null value comes back as "null".
 */
package com.soldalix.service.retrofitRes;

public class RetrofitResponse {

    String message;
    String exist;

    public RetrofitResponse(String message, String exist) {

        this.message = message;
        this.exist = exist;

    }

    public String getMessage() {

        return String.valueOf(message);

    }

    /**
     * exist is a string, not a boolean, so callers compare its text.
     */
    public String getExist() {
        return String.valueOf(exist);
    }

    @Override
    public String toString() {
        return "RetrofitResponse{" +
                "message='" + message + '\'' +
                ", exist='" + exist + '\'' +
                '}';
    }
}
