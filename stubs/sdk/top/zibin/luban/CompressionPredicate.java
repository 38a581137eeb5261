package top.zibin.luban;

/**
 * Stand-in for Luban's (not served by a registry) filter: apply(path) tells whether the image
 * at path is compressed.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
