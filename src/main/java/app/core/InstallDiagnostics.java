package app.core;

import java.io.Serializable;

/** Result and diagnostic callbacks of the profile installer. */
public interface InstallDiagnostics {
    void onResultReceived(int code, Serializable data);

    void onDiagnostic();
}
