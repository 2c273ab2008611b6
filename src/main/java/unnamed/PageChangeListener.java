package unnamed;

/** A document view tells of a page change: page x of count. */
public interface PageChangeListener {
    void onPageChanged(int page, int pageCount);
}
