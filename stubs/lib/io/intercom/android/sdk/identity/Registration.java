/*
 * Stand-in for the Intercom Android SDK's Registration: the identity of an identified user.
 */
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;

    public Registration() {
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
