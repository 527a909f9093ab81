/*
 * Stand-in for the platform's localized text; this stand-in holds one text for every locale.
 */
package kd.bos.dataentity.metadata;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
