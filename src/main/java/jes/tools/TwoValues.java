/*
 * An immutable pair usable as a map or set key. equals compares both values with null-aware
 * equality and hashCode combines both, so pairs with equal parts are equal and hash alike.
 */
package jes.tools;

import java.util.Objects;

/**
 * 两个值的组合，equals/hashCode 由两个值共同决定。
 */
public class TwoValues<V1, V2> {

    private final V1 v1;

    private final V2 v2;

    public TwoValues(V1 v1, V2 v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    public V1 getV1() {
        return v1;
    }

    public V2 getV2() {
        return v2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof ignores type arguments, so this pair equals any pair holding equal values,
        // whatever its declared types.
        if (!(o instanceof TwoValues)) {
            return false;
        }
        TwoValues<?, ?> t = (TwoValues<?, ?>) o;
        return Objects.equals(v1, t.v1) && Objects.equals(v2, t.v2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(v1, v2);
    }
}
