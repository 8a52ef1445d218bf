package downloader;

// What GamesFragment registers with DownloadManager while it is resumed.
public interface DownloadListener {
}
