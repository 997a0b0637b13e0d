package app.core;

/** A transform used to map a sequence. */
public interface MappingFunction extends ElementTransform {
}
