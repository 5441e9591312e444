package com.alletec.doris.entity;

/**
 * A playable source. Only its ad properties type is part of this build.
 */
public class Source {

    /**
     * The ad settings of a source, one implementation per ad integration.
     */
    public interface AdProperties {
    }
}
