/*
 * Callbacks from the node list; both default to doing nothing, so implementers override only what
 * they need.
 */
package app.core;

import org.json.JSONObject;

public interface NodeClickHandler {
    /** A row of the node list was tapped. */
    default void onNodeClick(JSONObject node) {
    }

    /** A username to put into the login form (after a password reset). */
    default void fillLogin(String username) {
    }
}
