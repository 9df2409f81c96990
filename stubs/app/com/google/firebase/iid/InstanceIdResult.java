// Stands in for firebase-iid's com.google.firebase.iid.InstanceIdResult (push service: the install token).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
