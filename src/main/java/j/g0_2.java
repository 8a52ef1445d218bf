package j;

// Gives the loader for a model class and a data class.
public interface g0_2 {

    y_2 b(Class modelClass, Class dataClass);
}
