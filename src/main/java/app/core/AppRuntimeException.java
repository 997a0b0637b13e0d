/*
 * An unchecked exception with the four usual RuntimeException constructors, each passing its
 * message and cause straight to the superclass.
 */
package app.core;

/**
 * App 层业务级 {@link RuntimeException}。
 */
public final class AppRuntimeException extends RuntimeException {
  public AppRuntimeException() {
    super();
  }

  public AppRuntimeException(String message) {
    super(message);
  }

  public AppRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public AppRuntimeException(Throwable cause) {
    super(cause);
  }
}
