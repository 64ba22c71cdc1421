/*
 * String keys naming backend services, held as constants so that every caller uses the same
 * spelling.
 */
package app.tv.mapper;

public class ServiceIds {

    public static final String HEIMDALL = "heimdall";

    public static final String ASGARD = "asgard";

    public static final String ASGARD_SESSION = "asgard_session";

    public static final String SEKAI = "sekai";

    public static final String SEKAI_NPVR = "sekai_npvr";

    public static final String GAIA = "gaia";

    public static final String CDN = "cdn";
}
