/* Stand-in of the host platform: a property of an entity or entry type. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The column; empty for an entry. */
    String getAlias();

    boolean isDbIgnore();

    IDataEntityType getParent();
}
