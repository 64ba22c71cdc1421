package app.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intent launcher to send emails.
 */
public class EmailIntentLauncher {

    private static final String MIME_EMAIL = "message/rfc822";

    private static final String MIME_HTML = "text/html";

    private static final Logger logger = LoggerFactory.getLogger(EmailIntentLauncher.class);

    /**
     * Returns false only when no activity handles the chooser. Other runtime exceptions still
     * propagate.
     */
    private static boolean sendIntent(@NonNull Activity activity, @Nullable String subject, @Nullable String body, @NonNull String mimetype, @StringRes int chooseMailServiceTitleRes, @StringRes int emailAddressRes) {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType(mimetype);
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            // HTML is converted to styled text only for the text/html type with a non-null body;
            // otherwise the raw string, possibly null, is sent.
            if (MIME_HTML.equals(mimetype) && body != null) {
                email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            } else {
                email.putExtra(Intent.EXTRA_TEXT, body);
            }
            // A resource id of 0 means no recipient, and the public overloads without an address
            // pass exactly that.
            if (emailAddressRes != 0) {
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(emailAddressRes)});
            }
            // A chooser is always shown, even if only one mail app exists, titled by the given
            // string resource.
            activity.startActivity(Intent.createChooser(email, activity.getText(chooseMailServiceTitleRes)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Send an email intent.
     *
     * @param activity      activity used to start mail service.
     * @param subject       the email subject.
     * @param body          the email body as plain text.
     * @param chooserTitle  the user choose title for mail service.
     * @return true if emails service is available false otherwise.
     */
    public static boolean sendEmail(@NonNull Activity activity, @Nullable String subject, @Nullable String body, @StringRes int chooserTitle) {
        return sendIntent(activity, subject, body, MIME_EMAIL, chooserTitle, 0);
    }

    /**
     * Send an email intent.
     *
     * @param activity      activity used to start mail service.
     * @param subject       the email subject.
     * @param body          the email body as plain text.
     * @param chooserTitle  the user choose title for mail service.
     * @param emailAddress  the email address.
     * @return true if emails service is available false otherwise.
     */
    public static boolean sendEmail(@NonNull Activity activity, @Nullable String subject, @Nullable String body, @StringRes int chooserTitle, @StringRes int emailAddress) {
        return sendIntent(activity, subject, body, MIME_EMAIL, chooserTitle, emailAddress);
    }

    /**
     * Send an email intent with an html body.
     *
     * @param activity      activity used to start mail service.
     * @param subject       the email subject.
     * @param html          the email content as html text.
     * @param chooserTitle  the user choose title for mail service.
     * @return true if emails service is available false otherwise.
     */
    public static boolean sendHtml(@NonNull Activity activity, @Nullable String subject, @Nullable String html, @StringRes int chooserTitle) {
        return sendIntent(activity, subject, html, MIME_HTML, chooserTitle, 0);
    }

    /**
     * Send an email intent with an html body.
     *
     * @param activity      activity used to start mail service.
     * @param subject       the email subject.
     * @param html          the email content as html text.
     * @param chooserTitle  the user choose title for mail service.
     * @param emailAddress  the email address.
     * @return true if emails service is available false otherwise.
     */
    public static boolean sendHtml(@NonNull Activity activity, @Nullable String subject, @Nullable String html, @StringRes int chooserTitle, @StringRes int emailAddress) {
        return sendIntent(activity, subject, html, MIME_HTML, chooserTitle, emailAddress);
    }
}
