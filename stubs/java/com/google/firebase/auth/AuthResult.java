// Stand-in for the Firebase Authentication SDK (not served): the result type of a sign-in (none succeeds here).
package com.google.firebase.auth;

/**
 * Declares nothing, unlike the SDK's, which has getUser.
 */
public interface AuthResult {
}
