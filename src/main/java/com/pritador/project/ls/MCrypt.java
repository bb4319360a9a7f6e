package com.pritador.project.ls;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher shared with the app server: AES/CBC/NoPadding with a fixed key and IV. Plain text is
 * padded with spaces to a whole number of 16-byte blocks (at least one), so callers trim what
 * decrypt gives back. Cipher text travels as lower-case hex.
 */
public class MCrypt {

    private static final byte[] KEY = "pL7x2QvR9mK4tW8z".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "a5Hd3Nf8Jq1Sc6Yb".getBytes(StandardCharsets.US_ASCII);
    private static final int BLOCK = 16;

    private final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");
    private final IvParameterSpec ivSpec = new IvParameterSpec(IV);

    /** A null text is encrypted as the empty text. */
    public byte[] encrypt(String text) throws Exception {
        byte[] plain = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        int length = Math.max(BLOCK, (plain.length + BLOCK - 1) / BLOCK * BLOCK);
        byte[] padded = Arrays.copyOf(plain, length);
        Arrays.fill(padded, plain.length, length, (byte) ' ');
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(padded);
    }

    /** A null or empty hex text gives an empty result; text that is not cipher hex throws. */
    public byte[] decrypt(String hex) throws Exception {
        if (hex == null || hex.trim().isEmpty()) {
            return new byte[0];
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(hexToBytes(hex.trim()));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
