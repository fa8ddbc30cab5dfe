/*
 * Assembles an MP4 file in memory from nested boxes. box prefixes each body with its size and
 * four-letter type, and moov builds the track's header, media and sample-table boxes around a
 * single chunk of samples. oneSecondOfSound lays out ftyp, moov and then mdat holding the samples,
 * so the chunk offset inside moov must point past the first two boxes and mdat's own header.
 * Integers are written big-endian, the ByteBuffer default.
 */
package com.obrono.intelli.fragments;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A small, valid MP4 file for the player tests: one second of silent 8 kHz mono 16-bit PCM
 * ("sowt") in one track. Robolectric has no video decoders; raw PCM plays without one.
 */
public final class TinyMp4 {

    /**
     * Samples per second; it also serves as the media timescale and the sample count, so the track
     * lasts RATE / RATE = 1 s.
     */
    private static final int RATE = 8000;

    private TinyMp4() {
    }

    public static byte[] oneSecondOfSound() {
        // 8000 samples × 2 bytes = 16,000 bytes, all left zero.
        byte[] samples = new byte[RATE * 2];
        byte[] ftyp = box("ftyp", bytes("isom"), int32(0x200), bytes("isom"), bytes("iso2"), bytes("mp41"));
        // the chunk offset lies after ftyp, moov and mdat's header; moov's size does not depend on it
        int moovSize = moov(0).length;
        // ftyp is 8 + 20 = 28 bytes, so the offset is 28 + moovSize + 8; moov(0) is called first
        // only to learn moovSize, since the offset is written at a fixed width.
        byte[] moov = moov(ftyp.length + moovSize + 8);
        byte[] mdat = box("mdat", samples);
        return concat(ftyp, moov, mdat);
    }

    private static byte[] moov(int chunkOffset) {
        byte[] mvhd = box("mvhd", int32(0), int32(0), int32(0), int32(1000), int32(1000), int32(0x00010000),
                int16(0x0100), new byte[10], matrix(), new byte[24], int32(2));
        byte[] tkhd = box("tkhd", int32(0x00000003), int32(0), int32(0), int32(1), int32(0), int32(1000), new byte[8],
                int16(0), int16(0), int16(0x0100), int16(0), matrix(), int32(0), int32(0));
        byte[] mdhd = box("mdhd", int32(0), int32(0), int32(0), int32(RATE), int32(RATE), int16(0x55c4), int16(0));
        byte[] hdlr = box("hdlr", int32(0), int32(0), bytes("soun"), new byte[12], bytes("SoundHandler\0"));
        byte[] smhd = box("smhd", int32(0), int16(0), int16(0));
        byte[] dinf = box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1))));
        byte[] sowt = box("sowt", new byte[6], int16(1), new byte[8], int16(1), int16(16), int16(0), int16(0), int32(RATE << 16));
        byte[] stsd = box("stsd", int32(0), int32(1), sowt);
        // A single entry: RATE samples, each lasting 1 unit of the RATE timescale.
        byte[] stts = box("stts", int32(0), int32(1), int32(RATE), int32(1));
        // Chunk 1 holds RATE samples and uses sample description 1.
        byte[] stsc = box("stsc", int32(0), int32(1), int32(1), int32(RATE), int32(1));
        // A fixed sample size of 2 bytes for RATE samples, matching 16-bit mono.
        byte[] stsz = box("stsz", int32(0), int32(2), int32(RATE));
        // The single chunk starts at chunkOffset, the start of mdat's body.
        byte[] stco = box("stco", int32(0), int32(1), int32(chunkOffset));
        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] minf = box("minf", smhd, dinf, stbl);
        byte[] mdia = box("mdia", mdhd, hdlr, minf);
        byte[] trak = box("trak", tkhd, mdia);
        return box("moov", mvhd, trak);
    }

    private static byte[] matrix() {
        return concat(int32(0x00010000), int32(0), int32(0), int32(0), int32(0x00010000), int32(0), int32(0), int32(0), int32(0x40000000));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        // The size counts the 4 size bytes, the 4 type bytes and the body, so an empty body gives
        // 8.
        return concat(int32(body.length + 8), bytes(type), body);
    }

    private static byte[] bytes(String s) {
        // ISO_8859_1 writes one byte per char, so each box type stays four bytes and
        // "SoundHandler\0" ends in a zero byte.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] int32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] int16(int v) {
        // The cast keeps only the low 16 bits, so 0x10000 would be written as 0.
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Parts are appended in argument order, which fixes the order of boxes and fields.
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
