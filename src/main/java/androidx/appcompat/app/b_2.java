package androidx.appcompat.app;

// R8 outline left with nothing to do: ApiCompat.createInstallChannel builds the channel.
public final class b_2 {

    public static void l() {
    }
}
