package app.core;

/** How an edge is treated; DEFAULT is the plain one. */
public final class EdgeTreatmentX {
    public static final EdgeTreatmentX DEFAULT = new EdgeTreatmentX();
    public static final EdgeTreatmentX NONE = new EdgeTreatmentX();
    public static final EdgeTreatmentX STANDARD = new EdgeTreatmentX();
    public static final EdgeTreatmentX PROXY = new EdgeTreatmentX();
}
