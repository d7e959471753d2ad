package unnamed;

/**
 * generic pluggable transformer
 * 
 */
public interface Transformer {

    /**
     * apply transform to the input string
     * 
     * @param input
     * @return the transformed string
     */
    public String apply(String input);
}
