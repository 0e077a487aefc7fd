/*
 * Holds two mutable slots set together by setValues; equals and hashCode both use the slots'
 * contents, so pairs holding equal objects match and hash alike.
 */
package app.cache;

public class Pair {
    Object first;
    Object second;

    /**
     * Null-tolerant equality: two nulls match, and a null never matches a non-null.
     */
    private static boolean objectsEqual(Object obj, Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public void setValues(Object firstObj, Object secondObj) {
        this.first = firstObj;
        this.second = secondObj;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        return objectsEqual(pair.first, this.first) && objectsEqual(pair.second, this.second);
    }

    @Override
    public int hashCode() {
        int firstHash = this.first == null ? 0 : this.first.hashCode();
        int secondHash = 0;
        if (this.second != null) {
            secondHash = this.second.hashCode();
        }
        // XOR is symmetric, so (a, b) and (b, a) hash the same, and two equal slots give 0.
        return firstHash ^ secondHash;
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
