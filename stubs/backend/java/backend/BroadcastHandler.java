/*
 * Stand-in for the program's back end (not served here): the EPG's broadcast details below
 * <base>/epg/ and <base>/auth/ (mobile/v1/epg/broadcast/, GaiaV2EpgApiWebService.getBroadCastById: the
 * EPG server or the main one, as the remote configuration says).
 */
package backend;

import com.google.gson.JsonObject;

/**
 * A broadcast of the EPG database (id "<program id>-<start ms>", see {@link EpgDb}) as
 * gaia.v2.ws.epg.Broadcast: the program's detail, its channel and whether it is on air now. Unknown
 * ids, and a program at another start than the schedule's, answer 404.
 */
public class BroadcastHandler implements Handler {

    private final Catalog catalog;

    public BroadcastHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) {
        String[] s = r.segments();
        if (!"GET".equals(r.method) || s.length != 1) {
            return null;
        }
        int dash = s[0].lastIndexOf('-');
        JsonObject program = dash > 0 ? catalog.find("programs", s[0].substring(0, dash)) : null;
        long start;
        try {
            start = Long.parseLong(s[0].substring(dash + 1));
        } catch (RuntimeException e) {
            program = null;
            start = 0;
        }
        if (program == null || start != Catalog.startOf(program)) {
            return Answer.error(404, "UNKNOWN_BROADCAST", "Unknown broadcast " + s[0]);
        }
        JsonObject o = catalog.programDetail(program, r.origin);
        long now = System.currentTimeMillis();
        String epgId = Catalog.str(program, "channel");
        o.addProperty("channelId", epgId);
        for (JsonObject channel : catalog.list("channels")) {
            if (epgId.equals(Catalog.str(channel, "epgId"))) {
                o.addProperty("channelName", Catalog.str(channel, "name"));
            }
        }
        o.addProperty("genre", Catalog.str(program, "genre"));
        o.addProperty("isLive", Catalog.startOf(program) <= now && now < Catalog.endOf(program));
        return Answer.json(o);
    }
}
