/*
 * Turns each supported report type into an Event and passes it to the settings accessor's onEvent:
 * request results become web-service events, info reports user-action events, content reports view
 * events and error reports typed events. Null and other report types are ignored, as are reports
 * missing their key fields.
 */
package app.tv.device.reporting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.InfoReport;
import com.dalrera.android.tv.v2.model.report.Reportable;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.EventLogger;

import app.core.services.SettingsAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

public class EventReporter implements EventLogger {

  private static final Logger log = LoggerFactory.getLogger(EventReporter.class);

  /**
   * Sends the given report as an event
   *
   * @param reportable the report to send
   */
  @Override
  public void report(@Nullable Reportable reportable) {

    if (reportable instanceof RequestResult) {

      RequestResult requestResult = (RequestResult) reportable;
      String wsType;

      // Results of the create_token_v2 request are never reported.
      if (!"create_token_v2".equals(requestResult.getRequestId())) {

        // Example: tag "live" and request id "epg" give the type "live_epg".
        wsType = requestResult.getTag() + "_" + requestResult.getRequestId();

        Event.Builder builder = Event.builder()
                .setWsType(wsType);

        Bundle extraBundle = requestResult.toBundle();
        builder.setBundle(extraBundle);

        switch (requestResult.getOutcome()) {
          case FAILURE: {

            builder.setResult(1);

            // Only one value is set, in this priority: the message as type 2, then a positive
            // attempt count as type 0, then setSuccess() for an IOException, then the error's
            // class name.
            if (requestResult.getMessage() != null) {
              builder.setValueType(2, requestResult.getMessage());
            } else if (requestResult.getAttempt() > 0) {
              builder.setValueType(0, requestResult.getAttempt());
            } else if (requestResult.getError() != null && requestResult.getError() instanceof IOException) {
              builder.setSuccess();
            } else if (requestResult.getError() != null) {
              // With no message, no positive attempt and no error, the value is left unset.
              builder.setValue(requestResult.getError().getClass().getSimpleName());
            }

            // The stack is attached whenever an error exists, whichever value branch ran.
            if (requestResult.getError() != null) {
              builder.setStack(requestResult.getError());
            }
            break;
          }

          case SUCCESS: {

            // The duration divided by 1000 is logged as seconds; e.g. 12000 gives "12", and
            // anything above 30 is sent as the string ">30".
            int value = Math.round(requestResult.getDuration() / 1000);
            log.info("reportElement() - WS " + wsType + " duration is " + value + "scds");

            if (value > 30) {
              builder.setResult(0)
                      .setValue(">30");
            } else {
              builder.setResult(0)
                      .setValue(String.valueOf(value));
            }

            break;
          }

          default: {
            // Other outcomes are sent with result 0 and the attempt count as a type 0 value.
            builder.setResult(0)
                    .setValueType(0, requestResult.getAttempt());
            break;
          }
        }

        SettingsAccessor.getSettings().onEvent(builder.build());

      }

    } else if (reportable instanceof InfoReport) {

      InfoReport infoReport = (InfoReport) reportable;

      String tag = infoReport.getTag();
      String details = infoReport.getMessage();
      Bundle extra = infoReport.getExtras();

      // Events need a tag; a null message is sent as an empty value.
      if (tag != null) {
        Event event = Event.builder()
                .setUserActionType()
                .setKey(tag)
                .setValue(details != null ? details : "")
                .setBundle(extra)
                .build();
        SettingsAccessor.getSettings().onEvent(event);
      }

    } else if (reportable instanceof ContentReport) {

      ContentReport contentReport = (ContentReport) reportable;

      String profile = contentReport.getProfile();
      String contentId = contentReport.getContentId();
      String contentType = contentReport.getContentType();

      // Requires a profile; a null content id becomes an empty value, and the content type is
      // added only when present.
      if (profile != null) {
        Event.Builder builder = Event.builder()
                .setViewType()
                .setKey(profile)
                .setValue(contentId != null ? contentId : "");

        if (contentType != null) {
          builder.setInfo(contentType);
        }

        SettingsAccessor.getSettings().onEvent(builder.build());
      }

    } else if (reportable instanceof ErrorReport) {

      ErrorReport errorReport = (ErrorReport) reportable;

      String tag = errorReport.getTag();
      String message = errorReport.getMessage();
      String details = errorReport.getDetails();
      Bundle extra = errorReport.toBundle();

      // Tag, message and details must all be non-null and non-empty, or nothing is sent.
      if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(details) && !TextUtils.isEmpty(tag)) {
        Event event = Event.builder()
                .setType(tag)
                .setKey(message)
                .setValue(details)
                .setBundle(extra)
                .build();
        SettingsAccessor.getSettings().onEvent(event);
      }

    }
  }

}
