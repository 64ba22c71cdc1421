/*
 * Shared helpers for Retrofit API clients: building a service, rewriting URLs per environment, and
 * reading a Retrofit Response as a JSONObject, string or byte array. Each reader first calls
 * checkStatus, which maps HTTP codes to ApiException codes and parses a 500 body into the server's
 * own code and message. JSON reads also check the Content-Type header against a prefix. Read and
 * parse failures come out as ApiException rather than IOException or JSONException.
 */
package app.net.api;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApiClient {


  private static final Logger LOGGER = LoggerFactory.getLogger(BaseApiClient.class);

  protected static final String TOKEN_HEADER = "casauthenticationtoken";
  protected static final String PLATFORM_SUFFIX = "?platform=smartphones";

  /**
   * Expected Content-Type prefix for parseJsonResponse, and subclasses may change it. The match
   * uses startsWith, so a header such as application/json; charset=utf-8 passes.
   */
  protected String contentType = "application/json";

  /**
   * Accepts 200, 201 and 202. A 401 and a 304 each get their own code, and a 500 becomes the error
   * parsed from its body. Any other code, such as 404, becomes ERROR_BAD_NETWORK with the code in
   * the message.
   */
  private void checkStatus(Response response) throws ApiException {
    if (response == null) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK);
    }

    int code = response.code();

    try {
      if (code == 401) {
        throw new ApiException(ApiException.ERROR_UNAUTHORIZED);
      } else if (code == 304) {
        throw new ApiException(ApiException.ERROR_NOT_MODIFIED);
      } else if (code == 500) {
        String errorStr = "";
        if (response.errorBody() != null) {
          errorStr = response.errorBody().string();
        }
        // An empty or missing error body fails to parse in createError, which then gives
        // ERROR_BAD_NETWORK with an empty message.
        throw createError(errorStr);
      } else if (code != 200 && code != 201 && code != 202 && code != 304) {
        throw new ApiException(ApiException.ERROR_BAD_NETWORK, "Unexpected HTTP code : " + code);
      }
    } catch (IOException e) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK);
    }
  }

  /**
   * A null contentType skips the header check, leaving only the status check.
   */
  public void validateResponse(Response response, String contentType) throws ApiException {
    checkStatus(response);

    if (contentType != null) {
      checkContentType(response, contentType);
    }
  }

  public JSONObject parseJsonResponse(Response<ResponseBody> response) throws ApiException {
    checkStatus(response);
    checkContentType(response, contentType);
    try {
      String strValue = response.body().string();
      return toJsonObject(strValue);
    } catch (IOException ex) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK);
    }
  }

  public String readBody(Response<ResponseBody> response) throws ApiException {
    checkStatus(response);
    try {
      return response.body().string();
    } catch (IOException ex) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK);
    }
  }

  private static class ErrorInfo {
    String code = new String();
    String message = new String();
  }

  /**
   * Walks the JSON depth-first and takes code or codeRetour, and message or libelleRetour, at any
   * depth. A later match overwrites an earlier one. Nested objects and objects inside arrays are
   * searched, and other values are skipped. For example,
   * {"error":{"codeRetour":"E1","libelleRetour":"bad"}} gives code E1 and message bad.
   */
  private void fillErrorFields(JSONObject obj, ErrorInfo errorInfo) {
    Iterator<String> iter = obj.keys();
    if (iter != null) {

      while (iter.hasNext()) {
        String key = iter.next();
        if (key.equals("code")) {
          errorInfo.code = obj.optString("code");
        } else if (key.equals("message")) {
          errorInfo.message = obj.optString("message");
        } else if (key.equals("codeRetour")) {
          errorInfo.code = obj.optString("codeRetour");
        } else if (key.equals("libelleRetour")) {
          errorInfo.message = obj.optString("libelleRetour");
        } else {
          JSONObject jObj = obj.optJSONObject(key);
          if (jObj != null) {
            fillErrorFields(jObj, errorInfo);
          } else {
            JSONArray jError = obj.optJSONArray(key);
            if (jError != null) {
              for (int i = 0; i < jError.length(); i++) {
                JSONObject childError = jError.optJSONObject(i);
                if (childError != null) {
                  fillErrorFields(childError, errorInfo);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * A missing or empty Content-Type header is accepted. Only a header that is present and does not
   * start with the expected type fails.
   */
  private void checkContentType(Response response, String contentType) throws ApiException {
    if (response == null) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK);
    }

    String contentRespType = null;

    if (response.headers() != null) {
      contentRespType = response.headers().get("Content-Type");
    }
    if (TextUtils.isEmpty(contentRespType)) {
      return;
    }
    if (contentType != null && !contentRespType.startsWith(contentType)) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK, "wrong content type : " + contentRespType);
    }
  }

  /**
   * Returns the exception instead of throwing it, so that checkStatus can throw it. A field not
   * found in the body stays an empty string.
   */
  private ApiException createError(String errorStr) {

    try {
      JSONObject jErrorObject = new JSONObject(errorStr);
      ErrorInfo info = new ErrorInfo();
      fillErrorFields(jErrorObject, info);
      return new ApiException(info.code, info.message);
    } catch (JSONException e) {
      return new ApiException(ApiException.ERROR_BAD_NETWORK, errorStr);
    }
  }

  /**
   * A null result from readStream means a read error, and it becomes ERROR_BAD_NETWORK.
   */
  public byte[] readBytes(Response<ResponseBody> response) throws ApiException {
    checkStatus(response);

    InputStream is = response.body().byteStream();
    byte[] bytes = readStream(is);
    if (bytes == null) {
      throw new ApiException(ApiException.ERROR_BAD_NETWORK);
    }
    return bytes;
  }

  /**
   * Reads in 1024-byte chunks; a read error returns null rather than throwing.
   */
  private static byte[] readStream(InputStream is) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] data = new byte[1024];
    int count;
    try {
      while ((count = is.read(data)) != -1) {
        bos.write(data, 0, count);
      }
    } catch (IOException e) {
      // a read error gives no bytes
      return null;
    } finally {
      try {
        is.close();
        bos.close();
      } catch (IOException e) {

      }
    }

    byte[] arrayByte = bos.toByteArray();
    return arrayByte;
  }

  /**
   * Null or empty input returns null rather than throwing. Line breaks are removed and the text is
   * cut to the span from the first '{' to the last '}', so any wrapping is dropped: abc({"a":1});
   * becomes {"a":1}. Text with no such span, or whose span does not parse, gives ERROR_BAD_JSON.
   */
  protected JSONObject toJsonObject(String value) throws ApiException {
    if (value == null || value.length() <= 0) {
      return null;
    }
    String jsonStr = value.replaceAll("\r\n", "").replaceAll("\n", "");
    int startIndex = jsonStr.indexOf('{');
    int endIndex = jsonStr.lastIndexOf('}');
    if (startIndex < 0 || endIndex < 0 || endIndex < startIndex) {
      throw new ApiException(ApiException.ERROR_BAD_JSON, "");
    }

    jsonStr = jsonStr.substring(startIndex, endIndex + 1);

    try {
      JSONObject obj = new JSONObject(jsonStr);
      return obj;
    } catch (JSONException ex) {
      throw new ApiException(ApiException.ERROR_BAD_JSON, "");
    }
  }

  /**
   * Builds a new Retrofit instance on each call, with Gson converting the bodies.
   */
  protected static <T> T createService(String baseUrl, OkHttpClient client, Class<T> serviceClass) {
    Retrofit retrofit = new Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(baseUrl)
        .client(client)
        .build();

    return retrofit.create(serviceClass);

  }

  protected String resolveUrl(String entryUrl, Environment2 env) {
    return resolveUrl(entryUrl, env, null);
  }

  protected String resolveUrl(String entryUrl, Environment2 env, String profil) {
    return UrlRewriter.rewriteUrl(entryUrl, env, profil);
  }
}
