/*
 * Stand-in for the program's back end (not served here): the streams (CDN) that the stream
 * addresses of the other answers name, below <base>/streams/.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;

/**
 * Clear (unencrypted) DASH streams made from the catalogue: streams/{live|vod|replay}/{id}/manifest.mpd
 * and its segments streams/{kind}/{id}/text/{number}.vtt. Each stream has one WebVTT text track
 * whose cue names the channel or title; a live stream is dynamic (segments since the epoch,
 * a time-shift window, the stand-in's clock as UTC timing), a VOD or replay stream static with the
 * content's or broadcast's duration. A VOD or replay stream also has a video track (fragmented MP4,
 * H.264 640x480, one key frame a second: streams/{kind}/{id}/video/init.mp4 and video/{number}.m4s),
 * whose size a device's decoder reports. Unknown ids answer 404.
 */
public class StreamHandler implements Handler {

    /** Length of a segment, in seconds. */
    static final int SEGMENT_S = 10;

    private final Catalog catalog;
    /** Makes the episodes of the series' seasons, whose ids are not the catalogue's. */
    private final VodHandler vod;

    public StreamHandler(Catalog catalog, VodHandler vod) {
        this.catalog = catalog;
        this.vod = vod;
    }

    @Override
    public Answer answer(Request r) {
        String[] s = r.segments();
        if (!"GET".equals(r.method) || s.length < 3) {
            return null;
        }
        String kind = s[0];
        String id = s[1];
        JsonObject item = item(r, kind, id);
        if (item == null) {
            return Answer.error(404, "UNKNOWN_STREAM", "No " + kind + " stream " + id);
        }
        String label = Catalog.str(item, "live".equals(kind) ? "name" : "title");
        if (s.length == 3 && "manifest.mpd".equals(s[2])) {
            String mpd = "live".equals(kind) ? liveManifest(System.currentTimeMillis()) : staticManifest(durationS(kind, item));
            return new Answer(200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
        }
        if (s.length == 4 && "video".equals(s[2]) && !"live".equals(kind)) {
            if ("init.mp4".equals(s[3])) {
                return new Answer(200, "video/mp4", Mp4.init(WIDTH, HEIGHT));
            }
            if (s[3].matches("\\d+\\.m4s")) {
                return new Answer(200, "video/mp4", Mp4.segment(Integer.parseInt(s[3].replace(".m4s", "")), SEGMENT_S));
            }
        }
        if (s.length == 4 && "text".equals(s[2]) && s[3].matches("\\d+\\.vtt")) {
            return new Answer(200, "text/vtt; charset=utf-8", segment(label).getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /**
     * The channel (by id), VOD content (by id, or an episode "<series>-s<n>e<k>" of a series' season)
     * or broadcast (replay id "<program id>-<start>").
     */
    private JsonObject item(Request r, String kind, String id) {
        switch (kind) {
            case "live":
                return catalog.find("channels", id);
            case "vod":
                JsonObject content = catalog.find("contents", id);
                return content != null ? content : vod.episode(r, id);
            case "replay":
                int dash = id.lastIndexOf('-');
                return dash > 0 ? catalog.find("programs", id.substring(0, dash)) : null;
            default:
                return null;
        }
    }

    /** VOD durations are seconds, broadcast durations minutes in the catalogue. */
    private static long durationS(String kind, JsonObject item) {
        return "vod".equals(kind) ? Catalog.num(item, "duration", 600) : Catalog.num(item, "duration", 30) * 60L;
    }

    private static String staticManifest(long durationS) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                + " type=\"static\" minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT" + durationS + "S\">\n"
                + period().replace("  </Period>\n", VIDEO + "  </Period>\n")
                + "</MPD>\n";
    }

    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    /** The video track of a static stream. */
    private static final String VIDEO = "    <AdaptationSet id=\"1\" contentType=\"video\" mimeType=\"video/mp4\">\n"
            + "      <SegmentTemplate timescale=\"1\" duration=\"" + SEGMENT_S + "\" startNumber=\"0\" initialization=\"video/init.mp4\" media=\"video/$Number$.m4s\"/>\n"
            + "      <Representation id=\"video\" bandwidth=\"8000\" codecs=\"avc1.42C01E\" width=\"" + WIDTH + "\" height=\"" + HEIGHT + "\" frameRate=\"1\"/>\n"
            + "    </AdaptationSet>\n";

    private static String liveManifest(long now) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                + " type=\"dynamic\" minBufferTime=\"PT2S\" availabilityStartTime=\"1970-01-01T00:00:00Z\""
                + " publishTime=\"" + Instant.ofEpochMilli(now) + "\" timeShiftBufferDepth=\"PT2H\" minimumUpdatePeriod=\"PT60S\""
                + " suggestedPresentationDelay=\"PT" + 2 * SEGMENT_S + "S\">\n"
                + period()
                + "  <UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"" + Instant.ofEpochMilli(now) + "\"/>\n"
                + "</MPD>\n";
    }

    /**
     * One period with one text track, segments named by number from 0. A forced subtitle with no
     * language is what a player selects with no audio track (and needs no media decoder).
     */
    private static String period() {
        return "  <Period id=\"0\" start=\"PT0S\">\n"
                + "    <AdaptationSet id=\"0\" contentType=\"text\" mimeType=\"text/vtt\">\n"
                + "      <Role schemeIdUri=\"urn:mpeg:dash:role:2011\" value=\"forced-subtitle\"/>\n"
                + "      <SegmentTemplate timescale=\"1\" duration=\"" + SEGMENT_S + "\" startNumber=\"0\" media=\"text/$Number$.vtt\"/>\n"
                + "      <Representation id=\"text\" bandwidth=\"256\"/>\n"
                + "    </AdaptationSet>\n"
                + "  </Period>\n";
    }

    /** A segment: one cue over its whole length, with the label. */
    private static String segment(String label) {
        return "WEBVTT\n\n00:00:00.000 --> 00:00:" + SEGMENT_S + ".000\n" + label + "\n";
    }
}
