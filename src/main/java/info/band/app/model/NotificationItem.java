package info.band.app.model;

/**
 * One member of the thumbnail grid.
 */
public class NotificationItem {
    public int userId;
    public int sex;
    public String thumbnailUrl;
    public boolean unread;
}
