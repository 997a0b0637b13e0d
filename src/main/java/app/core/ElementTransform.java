package app.core;

/** Maps one element to another. */
public interface ElementTransform {
    Object invoke(Object element);
}
