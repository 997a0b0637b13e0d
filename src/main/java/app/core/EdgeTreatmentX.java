package app.core;

/** An authenticator setting of the HTTP client (none, standard, proxy). */
public final class EdgeTreatmentX {
    public static final EdgeTreatmentX NONE = new EdgeTreatmentX();
    public static final EdgeTreatmentX STANDARD = new EdgeTreatmentX();
    public static final EdgeTreatmentX PROXY = new EdgeTreatmentX();
}
