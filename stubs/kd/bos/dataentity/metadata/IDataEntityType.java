/*
 * Stand-in for the platform's entity type: its number and its display name.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    LocaleString getDisplayName();
}
