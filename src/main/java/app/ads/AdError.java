package app.ads;

import com.google.android.gms.ads.internal.client.AdErrorParcel;

import org.json.JSONException;
import org.json.JSONObject;

public class AdError {
  private final int code;
  private final String message;
  private final String domain;
  private final AdError cause;

  /**
   * Create an instance of AdError.
   *
   * @param code Error Code
   * @param message Description of the error
   * @param domain Domain
   */
  public AdError(int code, String message, String domain) {
    // Same as the four-argument form with no cause.
    this(code, message, domain, null);
  }

  /**
   * Create an instance of AdError.
   *
   * @param code Error Code
   * @param message Description of the error
   * @param domain Domain
   * @param cause Underlying AdError that caused this error
   */
  public AdError(int code, String message, String domain, AdError cause) {
    this.code = code;
    this.message = message;
    this.domain = domain;
    this.cause = cause;
  }

  /** Get the error code. */
  public int getCode() {
    return code;
  }

  /** Get the error domain. */
  public String getDomain() {
    return domain;
  }

  /** Get the error message. */
  public String getMessage() {
    return message;
  }

  /** Converts the ad error to a JSON object. */
  public JSONObject toJson() throws JSONException {
    JSONObject error = new JSONObject();
    error.put("Code", code);
    error.put("Message", message);
    error.put("Domain", domain);
    // Writes the text "null" instead of leaving the key out, so Cause is always present; a nested
    // cause is written recursively, one object per level.
    if (cause == null) {
      error.put("Cause", "null");
    } else {
      error.put("Cause", cause.toJson());
    }

    return error;
  }

  /** Get the sdk version of the AdError. */
  public final AdErrorParcel toSdkError() {
    // Only the direct cause is carried over, built with a null underlying error, so causes deeper
    // than one level are dropped.
    AdErrorParcel underlyingError = null;
    if (cause != null) {
      underlyingError = new AdErrorParcel(cause.code, cause.message, cause.domain, null, null);
    }
    return new AdErrorParcel(code, message, domain, underlyingError, null);
  }

  @Override
  public String toString() {
    // Returned unchanged if toJson throws, so toString never fails on a JSONException.
    String adErrorString = "Error forming toString output.";
    try {
      // Pretty-prints with an indent of two spaces.
      adErrorString = this.toJson().toString(2);
    } catch (JSONException jsonException) {
    }
    return adErrorString;
  }
}
