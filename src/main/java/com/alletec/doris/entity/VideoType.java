package com.alletec.doris.entity;

/**
 * The kinds of video the SDK plays.
 */
public enum VideoType {
    VOD,
    LIVE
}
