/*
 * What a login component knows of the user from the third party.
 */
package com.rendatix.tsdk.login;

public class UserProfile {
    public String nickname;
}
