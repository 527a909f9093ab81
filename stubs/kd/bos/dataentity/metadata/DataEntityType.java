/*
 * Stand-in entity type for the platform's metadata: a number and a display name, given by the host.
 */
package kd.bos.dataentity.metadata;

public class DataEntityType implements IDataEntityType {

    private final String name;
    private final LocaleString displayName;

    public DataEntityType(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }
}
