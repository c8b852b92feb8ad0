/*
 * Builds random strings of lowercase letters and digits, using SecureRandom.
 */
package util;

import java.security.SecureRandom;

/**
 * Random ids made of characters that are valid in a resource or file name.
 */
public final class IdGenerator {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdGenerator() {
    }

    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 36 in CHARS; a length of 0 gives "".
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
