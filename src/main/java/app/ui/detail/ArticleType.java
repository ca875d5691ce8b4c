/*
 * Two-value enum with no fields or methods; VIDEO is the fallback.
 */
package app.ui.detail;

/**
 * The kind of media an article leads with. The server's "type" field is "IMAGE" for an image
 * article; any other value is read as VIDEO.
 */
public enum ArticleType {
    IMAGE,
    VIDEO
}
