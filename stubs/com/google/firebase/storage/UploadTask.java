package com.google.firebase.storage;

/**
 * Replacement for Firebase Storage (a server): an upload; its snapshot tells it is done.
 */
public class UploadTask {
    /**
     * Holds nothing, unlike Firebase's snapshot, which reports bytes transferred and metadata.
     */
    public static class TaskSnapshot {
    }
}
