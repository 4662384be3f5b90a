package com.solmeza.healthe100.parser;

/**
 * Reads the reply of USER_FRIEND_DATAREVIEW, a comment on a recent reading; only the envelope
 * (status and error) matters.
 */
public abstract class CommonRecentDataParser extends BaseParser {
}
