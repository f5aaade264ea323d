/*
 * Events that components dispatch to the game through the Platform.
 */
package com.rendatix.tsdk;

public enum Event {
    STORE_PRODUCTS_READY
}
