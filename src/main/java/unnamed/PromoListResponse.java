/*
 * Wraps the reply's promotions; the list stays null when never set.
 */
package unnamed;

import java.util.List;

/**
 * Reply to "listPromos".
 */
public class PromoListResponse {
    private List<PromoItem> list;

    public List<PromoItem> getList() {
        return list;
    }
}
