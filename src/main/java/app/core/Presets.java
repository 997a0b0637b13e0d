/*
 * Four shared ScopeOptions instances, built once when the class loads. They cover each pairing of
 * a null or DEFAULT edge treatment with a false or true second argument.
 */
package app.core;

public abstract class Presets {
    public static final ScopeOptions plain;
    public static final ScopeOptions plainNested;
    public static final ScopeOptions scoped;
    public static final ScopeOptions scopedNested;

    static {
        // The null edge treatment marks the two plain presets, and DEFAULT marks the scoped ones.
        ScopeOptions scopeoptions = new ScopeOptions((EdgeTreatmentX) null, false);
        plain = scopeoptions;
        plainNested = new ScopeOptions((EdgeTreatmentX) null, true);
        ScopeOptions scopeoptions1 = new ScopeOptions(EdgeTreatmentX.DEFAULT, false);
        scoped = scopeoptions1;
        scopedNested = new ScopeOptions(EdgeTreatmentX.DEFAULT, true);
    }
}
