package androidx.appcompat.graphics.drawable;

// R8 outlines of string building; an instance is only a marker.
public final class a_2 {

    public static StringBuilder k(String first, String second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb;
    }

    public static String h(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String d(String text, int value) {
        return text + value;
    }
}
