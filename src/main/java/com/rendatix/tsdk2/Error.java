/*
 * Contract for an error that exposes a numeric code and a message.
 */
package com.rendatix.tsdk2;

public interface Error {
    int getCode();

    String getMessage();
}
