package app.core;

/** Extra arguments handed to a model factory. */
public class CreationExtras {
}
