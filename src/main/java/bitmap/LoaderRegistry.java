/*
 * Keeps one list of entries and answers class lookups against it under the instance lock. find
 * returns the handler of the first entry whose type equals or is a supertype of the given class,
 * so insertion order decides when several entries match. findAll collects the distinct target
 * classes that fit a wanted type for a given source class.
 */
package bitmap;

import app.registry.ClassResourceEntry;

import load.ResourceDataEncoder;

import java.util.ArrayList;

public final class LoaderRegistry {
    public final ArrayList entries;

    /**
     * Every value of i, including unexpected ones, yields the same empty list.
     */
    public LoaderRegistry(int i) {
        switch (i) {
            case 1:
                this.entries = new ArrayList();
                return;
            case 2:
                this.entries = new ArrayList();
                return;
            default:
                this.entries = new ArrayList();
                return;
        }
    }

    public final synchronized ResourceDataEncoder find(Class cls) {
        ClassResourceEntry classResourceEntry;
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            classResourceEntry = (ClassResourceEntry) this.entries.get(i);
            if (classResourceEntry.type.isAssignableFrom(cls)) {
                return classResourceEntry.handler;
            }
        }
        // A null result means no entry matched, and callers must handle it.
        return null;
    }

    public final synchronized ArrayList findAll(Class cls, Class cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        // When the source already fits the wanted type, the result is just that type and the
        // entries are not scanned.
        if (cls2.isAssignableFrom(cls)) {
            arrayList.add(cls2);
        } else {
            for (ConversionEntry conversionEntry : (ArrayList<ConversionEntry>) this.entries) {
                // Example: for source String, wanted CharSequence and an entry from Object to
                // String, Object fits String and String fits CharSequence, so String is added, and
                // only once even if other entries also lead to it.
                if (conversionEntry.fromClass.isAssignableFrom(cls) && cls2.isAssignableFrom(conversionEntry.toClass) && !arrayList.contains(conversionEntry.toClass)) {
                    arrayList.add(conversionEntry.toClass);
                }
            }
        }
        return arrayList;
    }
}
