package unnamed;

/**
 * An entry of the main drawer. Its title is a string resource, or the text when the resource is 0.
 */
public class DrawerMenuItem {
    private final int id;
    private int mTitle;
    private String mTitleStr;
    private final int icon;

    public DrawerMenuItem(int id, int title, int icon) {
        this.id = id;
        this.mTitle = title;
        this.icon = icon;
    }

    public DrawerMenuItem(int id, String title, int icon) {
        this.id = id;
        this.mTitleStr = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getmTitle() {
        return mTitle;
    }

    public void setmTitle(int title) {
        this.mTitle = title;
    }

    public String getmTitleStr() {
        return mTitleStr;
    }

    public void setmTitleStr(String title) {
        this.mTitleStr = title;
    }

    public int getIcon() {
        return icon;
    }
}
