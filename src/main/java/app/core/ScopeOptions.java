/*
 * Immutable holder that pairs an edge treatment with a nested flag; both are fixed at
 * construction, and nothing here checks them for null.
 */
package app.core;

/** An edge treatment and whether it applies to nested views. */
public final class ScopeOptions {
    public final EdgeTreatmentX edgeTreatment;
    public final boolean nested;

    public ScopeOptions(EdgeTreatmentX edgeTreatment, boolean nested) {
        this.edgeTreatment = edgeTreatment;
        this.nested = nested;
    }
}
