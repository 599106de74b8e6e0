/*
 * Carries a primary and a secondary authentication level, each starting from the defaults in
 * AuthConstants, with plain getters and setters for both.
 */
package auth.params;

public class AuthLevel {
    public int primaryLevel = AuthConstants.PRIMARY_LEVEL;
    public int secondaryLevel = AuthConstants.SECONDARY_LEVEL;

    public int getPrimaryLevel() {
        return primaryLevel;
    }

    public int getSecondaryLevel() {
        return secondaryLevel;
    }

    public void setPrimaryLevel(int primaryLevel) {
        this.primaryLevel = primaryLevel;
    }

    public void setSecondaryLevel(int secondaryLevel) {
        this.secondaryLevel = secondaryLevel;
    }
}
