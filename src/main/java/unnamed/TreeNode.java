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


    /**
     * The screen argument is unused, and every field starts at its default.
     */
    public TreeNode(GameScreen screen) {
    }
}
