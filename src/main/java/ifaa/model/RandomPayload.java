/*
 * Each instance draws 32 fresh bytes from SecureRandom at construction, and getRandom returns that
 * same array.
 */
package ifaa.model;

import java.security.SecureRandom;

public class RandomPayload {
    public byte[] random;

    public RandomPayload() {
        random = new byte[32];
        new SecureRandom().nextBytes(random);
    }

    public byte[] getRandom() { return random; }
}
