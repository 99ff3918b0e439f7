/* Stand-in for the platform's entity metadata of a bill. */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }
}
