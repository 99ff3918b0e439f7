/* Stand-in for the platform's triple of values. */
package kd.bos.dataentity;

public class ThreeTuple<A, B, C> {
    public A item1;
    public B item2;
    public C item3;

    public ThreeTuple(A item1, B item2, C item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }
}
