/*
 * What a component of the older SDK does: log in, take payments, or record statistics.
 */
package com.rendatix.tsdk;

public enum ComponentType {
    LOGIN, PAYMENT, STAT
}
