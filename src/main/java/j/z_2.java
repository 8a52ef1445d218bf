package j;

// A model loader factory.
public interface z_2 {

    y_2 d(g0_2 multiFactory);
}
