/*
 * Stand-in for the program's back end (not served here): the EPG database archive that
 * EpgVersion.url names (<base>/epg/db/{version}.zip), made from the programs of the data file.
 * The SQLite file is written with android.database.sqlite, the SQLite of the host the stand-in
 * runs in with the program (Robolectric).
 */
package backend;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One zip entry "epg-{version}.sqlite" holding the table broadcasts as EpgDatabase reads it: times
 * in seconds, ChannelId the channel's epgId, Picture a path below EpgVersion.urlImage.
 */
final class EpgDb {

    private EpgDb() {
    }

    static byte[] zip(Catalog catalog, ContentHandler content) throws IOException {
        File file = File.createTempFile("epg-", ".sqlite");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE broadcasts (BroadcastId TEXT, ChannelId TEXT, StartDate INTEGER, EndDate INTEGER,"
                    + " Title TEXT, Category TEXT, Picture TEXT, IsPrimeTime1 INTEGER, IsLive INTEGER,"
                    + " NextBroadcastId TEXT, IsRestartable INTEGER, SubTitle TEXT)");
            List<JsonObject> programs = catalog.list("programs");
            for (JsonObject p : programs) {
                JsonObject channel = content.channelByEpgId(Catalog.str(p, "channel"));
                String id = Catalog.str(p, "id");
                String title = Catalog.str(p, "title");
                db.execSQL("INSERT INTO broadcasts VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                        id + "-" + Catalog.startOf(p), Catalog.str(p, "channel"),
                        Catalog.startOf(p) / 1000L, Catalog.endOf(p) / 1000L, title, Catalog.str(p, "genre"),
                        Catalog.imageUrl("", "landscape", id, title).substring("images/".length()), 0, 0,
                        next(programs, p), channel != null && Catalog.bool(channel, "startOver") ? 1 : 0,
                        Catalog.str(p, "genre")});
            }
        } finally {
            db.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("epg-" + Catalog.str(catalog.section("epg"), "version") + ".sqlite"));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        } finally {
            file.delete();
        }
        return out.toByteArray();
    }

    /** Broadcast id of the program that follows on the same channel, or null. */
    private static String next(List<JsonObject> programs, JsonObject program) {
        JsonObject next = null;
        for (JsonObject p : programs) {
            if (Catalog.str(p, "channel").equals(Catalog.str(program, "channel"))
                    && Catalog.startOf(p) >= Catalog.endOf(program)
                    && (next == null || Catalog.startOf(p) < Catalog.startOf(next))) {
                next = p;
            }
        }
        return next == null ? null : Catalog.str(next, "id") + "-" + Catalog.startOf(next);
    }
}
