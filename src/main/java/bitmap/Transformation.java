package bitmap;

import options.Options;

import resource.Resource;

/**
 * Maps one resource to another; implementations may recycle the input.
 */
public interface Transformation {
    Resource transform(Resource resource, Options options);
}
