package com.melvidor.gps365.util;

/**
 * 生成无声 WAV（8 kHz、8 位、单声道 PCM），供 KeepLiveHelper 播放保活。
 */
public class SilenceAudioUtils {

    private static final int SAMPLE_RATE = 8000;

    public static byte[] makeSilenceWav(long durationMs) {
        int dataLen = (int) (SAMPLE_RATE * durationMs / 1000);
        byte[] wav = new byte[44 + dataLen];
        putAscii(wav, 0, "RIFF");
        putInt(wav, 4, 36 + dataLen);
        putAscii(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16);           // fmt 块长度
        putShort(wav, 20, 1);          // PCM
        putShort(wav, 22, 1);          // 单声道
        putInt(wav, 24, SAMPLE_RATE);
        putInt(wav, 28, SAMPLE_RATE);  // 每秒字节数
        putShort(wav, 32, 1);          // 块对齐
        putShort(wav, 34, 8);          // 位深
        putAscii(wav, 36, "data");
        putInt(wav, 40, dataLen);
        // 8 位 PCM 无符号，静音为 0x80
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        putShort(b, off, v);
        putShort(b, off + 2, v >> 16);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
