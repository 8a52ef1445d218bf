/*
 * Adds nothing to RemoteUrl; equality and hashing come from the address string.
 */
package j;

import model.RemoteUrl;

// The model UrlModelLoader loads: a remote address.
public final class ImageUrl extends RemoteUrl {

    public ImageUrl(String url) {
        super(url);
    }
}
