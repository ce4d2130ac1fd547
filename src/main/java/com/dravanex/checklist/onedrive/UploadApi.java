package com.dravanex.checklist.onedrive;

import e.c0;

import h.y.v;

import java.util.Map;

/**
 * Each call gets the upload URL and a header map, so every chunk carries its own Content-Range.
 */
public interface UploadApi {
    @h.y.n
    h.b_2<StackTraceUtils> upload(@v String url, @h.y.i Map<String, String> header, @h.y.a_2 c0 content);
}
