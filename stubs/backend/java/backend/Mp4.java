/*
 * Stand-in for the program's back end (not served here): the video of the streams (CDN), as
 * fragmented MP4 (ISO BMFF) boxes, for StreamHandler.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One H.264 video track (baseline profile, level 3.0, 640x480, as its sequence parameter set says):
 * the initialization segment (ftyp, moov) and media segments (moof, mdat) of one key frame a
 * second, timescale 1000.
 */
final class Mp4 {

    /** Sequence parameter set: baseline, level 3.0, 40x30 macroblocks, frame pictures only. */
    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6, 0x40};
    /** Picture parameter set (CAVLC, one slice group). */
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    /** A frame: one IDR slice NAL unit, with its 4-byte length. */
    private static final byte[] FRAME = {0, 0, 0, 4, 0x65, (byte) 0x88, (byte) 0x80, 0x40};
    private static final int TIMESCALE = 1000;

    private Mp4() {
    }

    static byte[] init(int width, int height) {
        byte[] avcc = cat(new byte[]{1, SPS[1], SPS[2], SPS[3], (byte) 0xFF, (byte) 0xE1}, u16(SPS.length), SPS,
                new byte[]{1}, u16(PPS.length), PPS);
        byte[] avc1 = cat(new byte[6], u16(1), new byte[16], u16(width), u16(height), u32(0x480000), u32(0x480000),
                u32(0), u16(1), new byte[32], u16(0x18), u16(0xFFFF), box("avcC", avcc));
        byte[] stbl = box("stbl", full("stsd", 0, u32(1), box("avc1", avc1)), full("stts", 0, u32(0)),
                full("stsc", 0, u32(0)), full("stsz", 0, u32(0), u32(0)), full("stco", 0, u32(0)));
        byte[] minf = box("minf", full("vmhd", 1, new byte[8]), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, u32(0), u32(0), u32(TIMESCALE), u32(0), u16(0x55C4), u16(0)),
                full("hdlr", 0, u32(0), ascii("vide"), new byte[12], new byte[]{0}), minf);
        byte[] tkhd = full("tkhd", 3, u32(0), u32(0), u32(1), u32(0), u32(0), new byte[8], u16(0), u16(0), u16(0), u16(0),
                matrix(), u32(width << 16), u32(height << 16));
        byte[] mvhd = full("mvhd", 0, u32(0), u32(0), u32(TIMESCALE), u32(0), u32(0x10000), u16(0x100), new byte[10],
                matrix(), new byte[24], u32(2));
        byte[] mvex = box("mvex", full("trex", 0, u32(1), u32(1), u32(0), u32(0), u32(0)));
        return cat(box("ftyp", ascii("iso6"), u32(0), ascii("iso6"), ascii("avc1")),
                box("moov", mvhd, box("trak", tkhd, mdia), mvex));
    }

    /** Media segment number {@code number} of {@code seconds} frames, starting at number x seconds. */
    static byte[] segment(int number, int seconds) {
        byte[] samples = new byte[0];
        for (int i = 0; i < seconds; i++) {
            samples = cat(samples, FRAME);
        }
        // tfhd: default-base-is-moof, default duration, size and flags (a sync sample)
        byte[] tfhd = full("tfhd", 0x020038, u32(1), u32(TIMESCALE), u32(FRAME.length), u32(0x02000000));
        byte[] tfdt = full("tfdt", 0x01000000, ByteBuffer.allocate(8).putLong((long) number * seconds * TIMESCALE).array());
        int moofSize = 8 + 16 + 8 + tfhd.length + tfdt.length + 20;
        byte[] trun = full("trun", 1, u32(seconds), u32(moofSize + 8));
        byte[] moof = box("moof", full("mfhd", 0, u32(number + 1)), box("traf", tfhd, tfdt, trun));
        return cat(moof, box("mdat", samples));
    }

    private static byte[] matrix() {
        return cat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
    }

    /** A full box: version (high byte of {@code versionFlags}) and flags before the content. */
    private static byte[] full(String type, int versionFlags, byte[]... parts) {
        return box(type, cat(u32(versionFlags), cat(parts)));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] content = cat(parts);
        return cat(u32(8 + content.length), ascii(type), content);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] u32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] u16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
