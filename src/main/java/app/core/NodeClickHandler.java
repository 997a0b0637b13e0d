package app.core;

import org.json.JSONObject;

public interface NodeClickHandler {
    /** A row of the node list was tapped. */
    default void onNodeClick(JSONObject node) {
    }
}
