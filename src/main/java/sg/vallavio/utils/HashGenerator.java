package sg.vallavio.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable ids made from names, for content that has no id of its own.
 */
public class HashGenerator {

    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits; null counts as "". */
    public static String generateMD5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            // An MD5 digest is 16 bytes, which makes exactly 32 hex characters.
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first; the mask drops sign extension, so the byte 0xA3 (-93) gives
                // "a3" rather than a negative digit.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
