/* Stand-in for the finance base library's schema of the org entity (bos_org): its fields. */
package kd.fi.bd.model.schema.basedata;

import kd.fi.bd.model.schema.SchemaField;

public class OrgSchema {
    public final SchemaField id = new SchemaField("id");
}
