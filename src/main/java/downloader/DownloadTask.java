/*
 * A mutable record of one game download: display data, progress and outcome.
 */
package downloader;

public final class DownloadTask {
    public int gameId;
    public String title;
    public String thumbnail;
    public String status;
    public int progress;
    public boolean done;
    public boolean failed;
}
