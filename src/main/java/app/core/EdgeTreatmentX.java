package app.core;

/** A plain setting constant: how an edge is treated (DEFAULT), and the HTTP client's authenticator (none, standard, proxy). */
public final class EdgeTreatmentX {
    public static final EdgeTreatmentX DEFAULT = new EdgeTreatmentX();
    public static final EdgeTreatmentX NONE = new EdgeTreatmentX();
    public static final EdgeTreatmentX STANDARD = new EdgeTreatmentX();
    public static final EdgeTreatmentX PROXY = new EdgeTreatmentX();
}
