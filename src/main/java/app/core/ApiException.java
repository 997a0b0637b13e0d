package app.core;

/** Placeholder until helper api's panel client is on main. */
public final class ApiException extends Exception {
    public final String code;
    public final int statusCode;

    public ApiException(String code, String message, int statusCode) {
        super(message);
        this.code = code;
        this.statusCode = statusCode;
    }
}
