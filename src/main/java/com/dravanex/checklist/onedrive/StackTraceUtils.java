package com.dravanex.checklist.onedrive;

/**
 * Body of Graph's answer to an upload-session chunk, read by Gson. The last chunk is answered with
 * the finished drive item (id, name, size); the chunks before it with the session state
 * (nextExpectedRanges), which leaves these fields empty.
 */
public class StackTraceUtils {
    String id;
    String name;
    Long size;

    /**
     * The name of the uploaded item, or null for an answer that holds no item.
     */
    public String getValue() {
        return name;
    }
}
