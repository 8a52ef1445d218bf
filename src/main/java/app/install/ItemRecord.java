/*
 * Mutable data holder with public fields and no behavior.
 */
package app.install;

public final class ItemRecord {
    public String name;
    public String slug;
    public String path;
    public String thumbnailUrl;
    public int rank;
    public long lastModified;
}
