package unnamed;

/** A document view tells that its document is loaded. */
public interface LoadCompleteListener {
    void onLoadComplete(int pageCount);
}
