/*
 * Static helpers that turn lists and iterables into sets and lists, with Kotlin intrinsic null
 * checks on receivers. toSetOf picks the smallest set form for the element count and hands the
 * multi-element case to addAll.
 */
package app.collections;

import maps.MapsBase;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CollectionsKt extends CollectionsBase {

    /**
     * Returns the shared EmptySet for no elements, an immutable singleton for one, and otherwise
     * an insertion-ordered LinkedHashSet where duplicates collapse, so [a, b, a] becomes {a, b}; a
     * null list fails at size().
     */
    public static final Set toSetOf(ArrayList list) {
        switch (list.size()) {
            case 0:
                return EmptySet.INSTANCE;
            case 1:
                Set element = Collections.singleton(list.get(0));
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(element, "singleton(element)");
                return element;
            default:
                LinkedHashSet set = new LinkedHashSet<>(MapsBase.mapCapacity(list.size()));
                addAll(list, set);
                return set;
        }
    }

    /**
     * Adds every element in iteration order; the intrinsic check throws on a null source before
     * any element is added.
     */
    public static final void addAll(Iterable list, AbstractCollection mCollectionList) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<this>");
        for (Object next : list) {
            mCollectionList.add(next);
        }
    }

    public static final boolean containsItem(Collection collection, Serializable t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(collection, "<this>");
        return collection.contains(t);
    }

    public static final ArrayList toArrayList(Collection collection) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(collection, "<this>");
        return new ArrayList<>(collection);
    }
}
