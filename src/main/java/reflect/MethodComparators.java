/*
 * Two orderings of reflected methods. byName sorts by name and falls back to the full signature
 * string. byHashName sorts by the name's hash, which is cheaper, and breaks hash ties through
 * byName.
 */
package reflect;

import java.lang.reflect.Method;
import java.util.Comparator;

public class MethodComparators {
    public final static Comparator<Method> byName = new Comparator<Method>() {
        @Override
        public int compare(Method a, Method b) {
            int comparison;
            if ((comparison = a.getName().compareTo(b.getName())) != 0) {
                return comparison;
            }
            return a.toString().compareTo(b.toString());
        }
    };
    public final static Comparator<Method> byHashName = new Comparator<Method>() {
        @Override
        public int compare(Method a, Method b) {
            // Names with equal hashes, including overloads that share a name, fall through to
            // byName, so only identical signature strings compare equal.
            int aHash = a.getName().hashCode(), bHash = b.getName().hashCode();
            if (aHash != bHash) {
                return aHash < bHash ? -1 : +1;
            }
            return byName.compare(a, b);
        }
    };
}
