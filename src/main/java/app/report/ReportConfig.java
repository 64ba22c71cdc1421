package app.report;

/**
 * Settings of the audience reports sent while content plays: the application sets them at start,
 * the continue-watching provider reads them before each report.
 */
public class ReportConfig {

    /**
     * Send the live channel reports.
     */
    public boolean debugEnabled;

    /**
     * Send the VOD and replay reports.
     */
    public boolean loggingEnabled;

    /**
     * Application token sent with every report.
     */
    public String apiToken;

    /**
     * Base address of the report server.
     */
    public String baseUrl;
}
