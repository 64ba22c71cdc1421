/*
 * Stand-in for the program's back end (not served here): the EPG's broadcast details below
 * <base>/epg/ and <base>/auth/ (mobile/v1/epg/broadcast/, GaiaV2EpgApiWebService.getBroadCastById: the
 * EPG server or the main one, as the remote configuration says).
 */
package backend;

import com.google.gson.JsonObject;

/**
 * A broadcast of the EPG database (id "<program id>-<start ms>", see {@link EpgDb}) as
 * gaia.v2.ws.epg.Broadcast: the program's detail at that start, its channel and whether it is on
 * air now. Unknown ids answer 404.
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
        if (program == null) {
            return Answer.error(404, "UNKNOWN_BROADCAST", "Unknown broadcast " + s[0]);
        }
        // The moment whose schedule puts the program at that start.
        long at = start - Catalog.num(program, "start", 0) * 60_000L;
        JsonObject o = catalog.programDetail(program, r.origin, at);
        long now = System.currentTimeMillis();
        String epgId = Catalog.str(program, "channel");
        o.addProperty("channelId", epgId);
        for (JsonObject channel : catalog.list("channels")) {
            if (epgId.equals(Catalog.str(channel, "epgId"))) {
                o.addProperty("channelName", Catalog.str(channel, "name"));
            }
        }
        o.addProperty("genre", Catalog.str(program, "genre"));
        o.addProperty("isLive", Catalog.startOf(program, at) <= now && now < Catalog.endOf(program, at));
        return Answer.json(o);
    }
}
