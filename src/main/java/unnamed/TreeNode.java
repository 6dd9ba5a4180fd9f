package unnamed;

public final class TreeNode {

    public int nodeKey;
    public TreeNode parent;
    public TreeNode firstChild;
    public int rank;
    public int order;
    public int depth;
    public int startIndex;
    public int endIndex;
    public int hitCount;
    public int[] bounds;
    public int[] weights;
    public int[] extents;
    public boolean selected;
    public boolean expanded;
    // Menu-tree nodes (built-in main menu and the server tree of packet 1867): nodeKey is the
    // node's id, order its digit key (10 for the 0 key), rank the row it sits at in its parent,
    // action the command handed to handleCommand and data that command's bytes.
    public int parentId;
    public String title;
    public int action;
    public byte[] data;
    public ObjectList children;


    /**
     * The screen argument is unused, and every field starts at its default.
     */
    public TreeNode(MenuScreen screen) {
    }

    /**
     * A menu entry. The screen argument is unused; action is the state or command the entry opens.
     */
    public TreeNode(MenuScreen screen, int id, int parentId, String title, int order, int action) {
        this.nodeKey = id;
        this.parentId = parentId;
        this.title = title;
        this.order = order;
        this.action = action;
    }
}
