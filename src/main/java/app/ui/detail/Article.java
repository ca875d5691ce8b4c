/*
 * A plain data holder: the fields are set one by one from the server's reply and read by the
 * screens, and no values are checked. The listener field links it to the screen bound last.
 */
package app.ui.detail;

/**
 * One news article as the server describes it (articles lists and article details). The counts of
 * comments and likes come from the server and a like updates the likes count. Comments and likes
 * are allowed until the server says otherwise. The screen that shows the article is bound to it,
 * so the article's tasks (LikeTask) can report to that screen.
 */
public class Article {

    private int id;
    private String title;
    private ArticleType type;
    private ArticleCategory category;
    private String smallImage;
    private String imageText;
    private String image;
    private String shortText;
    private String date;
    private String source;
    private String country;
    private String subcategory;
    /**
     * Empty, not null, until the setter replaces it, so callers can loop over it without a check.
     */
    private String[] secondaryImages = new String[0];
    /**
     * The counts as the server last sent them; 0 until set.
     */
    private int comments = 0;
    private int likes = 0;
    /**
     * Both start true, and the setters with the server's flags turn them off.
     */
    private boolean commentsAllowed = true;
    private boolean likeAllowed = true;
    /**
     * Not part of the server's data; null until bind is called.
     */
    private ArticleListener listener;

    /**
     * Binds the screen that shows this article. Only the last bound screen gets the reports.
     */
    public void bind(ArticleListener listener) {
        this.listener = listener;
    }

    /**
     * The bound screen, or null when the article is not shown.
     */
    public ArticleListener getListener() {
        return listener;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArticleType getType() {
        return type;
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public ArticleCategory getCategory() {
        return category;
    }

    public void setCategory(ArticleCategory category) {
        this.category = category;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    /**
     * The extra image URLs, in the server's order (its ";"-separated list split up).
     */
    public String[] getSecondaryImages() {
        return secondaryImages;
    }

    /**
     * Keeps the array as given, with no copy, so later changes to it show through.
     */
    public void setSecondaryImages(String[] secondaryImages) {
        this.secondaryImages = secondaryImages;
    }

    public int getCommentsCount() {
        return comments;
    }

    /**
     * Sets the count that getCommentsCount returns; the setter's name differs from the getter's.
     */
    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getLikesCount() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isCommentsAllowed() {
        return commentsAllowed;
    }

    public void setCommentsAllowed(boolean commentsAllowed) {
        this.commentsAllowed = commentsAllowed;
    }

    public boolean isLikeAllowed() {
        return likeAllowed;
    }

    public void setLikeAllowed(boolean likeAllowed) {
        this.likeAllowed = likeAllowed;
    }
}
