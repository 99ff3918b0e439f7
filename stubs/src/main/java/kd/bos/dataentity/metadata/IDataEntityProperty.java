/* Stand-in for the platform's entity property interface: its name and the name the user sees. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    int getOrdinal();

    void setValue(Object dataEntity, Object value);
}
