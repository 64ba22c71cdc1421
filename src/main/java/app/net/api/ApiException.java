/*
 * Checked exception for failed web calls. It carries a short code, either one of the ERROR_
 * constants or a code read from a server error body, and a message kept apart from Throwable's own
 * message.
 */
package app.net.api;

/**
 *
 * Classe d'exception possible lors des appels WEB
 */
public class ApiException extends Exception {

  private String code = null;
  private String message = null;

  public static final String ERROR_BAD_NETWORK = "bad network";
  public static final String ERROR_UNAUTHORIZED = "UNAUTHORIZED_401";
  public static final String ERROR_NOT_MODIFIED = "NOT_MODIFIED_304";

  public static final String ERROR_SERVER = "SERVER_ERROR_500";

  public static final String ERROR_BAD_JSON = "bad json";

  public static final String ERROR_BAD_REQUEST = "bad request";

    public ApiException() {
    }

  public ApiException(final Throwable throwable) {
    super(throwable);
  }

  public ApiException(String code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * This form sets the message to an empty string, while the no-argument and cause forms leave
   * both code and message null.
   */
  public ApiException(String code) {
    this.code = code;
    this.message = "";
  }

  public String getCode() {
    return code;
  }

  public String getErrorMessage() {
    return message;
  }


}
