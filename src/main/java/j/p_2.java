package j;

import model.RemoteUrl;

// The model UrlModelLoader loads: a remote address.
public final class p_2 extends RemoteUrl {

    public p_2(String url) {
        super(url);
    }
}
