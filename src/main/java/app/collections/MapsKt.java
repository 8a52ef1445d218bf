/*
 * Helpers that build maps from lists of Pair objects, choosing the smallest map form for the pair
 * count.
 */
package app.collections;

import maps.MapsBase;
import result.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapsKt extends MapsBase {
    /**
     * Puts each pair in list order, so a later pair with an existing key replaces its value but
     * keeps that key's first position; an element that is not a Pair raises ClassCastException.
     */
    public static final void putAll(ArrayList mutablePairList, LinkedHashMap mutableMap) {
        for (Pair pair : (ArrayList<Pair>) mutablePairList) {
            Object k = pair.first;
            Object v = pair.second;
            mutableMap.put(k, v);
        }
    }

    /**
     * Returns the shared EmptyMap, an immutable singletonMap, or an insertion-ordered
     * LinkedHashMap; [(a,1), (b,2), (a,3)] gives {a=3, b=2}.
     */
    public static final Map toMap(ArrayList pairs) {
        switch (pairs.size()) {
            case 0:
                return EmptyMap.INSTANCE;
            case 1:
                Pair first = (Pair) pairs.get(0);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(first, "pair");
                Object f = first.first;
                Object s = first.second;
                Map kvMap = Collections.singletonMap(f, s);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(kvMap, "singletonMap(pair.first, pair.second)");
                return kvMap;
            default:
                LinkedHashMap map = new LinkedHashMap<>(mapCapacity(pairs.size()));
                putAll(pairs, map);
                return map;
        }
    }
}
